/*
 * Lays out a pet selection screen: a header row of tabs, titles and a close button, a four-column
 * scrollable grid with one cell per row of a monster table, and spawn, pick-up and revive buttons
 * beneath it. buildGrid adds every component through the inherited ComponentBuilder helpers, each
 * chained into place with its coordinates. The grid is an anonymous ScrollPane whose buildContent
 * reads the table captured from the enclosing method. Nothing here is computed from game state,
 * and the pet counter text is a fixed string.
 */
package unnamed;

public final class PetInterfaceScript extends ComponentBuilder {

    public PetInterfaceScript() {
        super(49262);
    }

    @Override
    public void buildGrid() {
        // Each row is read by buildContent as name, NPC id, model id and animation id, in that
        // order. The casts there need the last three to be integers, so a row with a missing or
        // non-numeric value fails with an index error or ClassCastException only when the grid is
        // built. A row's position in the array decides its grid cell and its per-cell values.
        Object[][] monsters = {
                {"Chicken",       1017, 1200, 5386}, {"Giant Rat",      86, 1100, 14858}, {"Cow",        81, 1400, 5854},
                {"Goblin",        4261, 1300, 6181}, {"Giant Spider",      59, 1100, 5326}, {"Crawling Hand",     1648, 1100, 9128},
                {"Minotaur",      4404, 1700, 4264}, {"Rock Crab",      1265, 1300, 1310}, {"Giant Mosquito",      4347, 1500, 2395},
                {"Scorpion",  107, 1300, 6252},  {"Unicorn",        89, 1900, 6374},  {"Ghost",         103, 1600, 5538},
                {"Grizzly Bear",  105, 1500, 4920}, {"Yak",       5529,1500,544 }, {"Banshee", 1612, 1900, 9452},
                {"Cave Crawler", 1600, 1200, 268}, {"Cave Slime", 1831, 1200, 1790}, {"Zombie", 75, 1700, 5572},
                {"White Wolf", 96, 1300, 6580}, {"Skeleton", 92, 1700, 5483}, {"Giant Bat", 78, 1700, 4913},
                {"Hill Giant", 117, 2600, 4650}, {"Kalphite Worker", 1153, 1900, 6218}, {"Rockslug", 1631, 900, 9509},
                {"Red Spider", 63, 1100, 5326}, {"Fire Elemental", 1019, 1600, 1027}, {"Cockatrice", 1620, 1800, 7760},
                {"Jungle Spider", 62, 1100, 5326},{"Moss Giant", 112, 2700, 4656},{"Hobgoblin", 2688, 1500, 165},
                {"Pyrefiend", 1633, 1700, 8077},{"Baby Blue Drag", 52, 1800, 14267},{"Baby Red Drag", 1589, 1800, 14267},
                {"Bloodworm", 2031, 900, 2071},{"Ice Giant", 111, 2600, 4670},{"Ice Warrior", 125, 1700, 842},
                {"Giant ant", 6380, 700, 7236}, {"Basilisk", 1616, 1500, 262},{"Poison Spider", 134, 1100, 5326},
                {"Infernal Mage", 1643, 1900, 7188},{"Giant wasp", 6381, 1700, 7241},{"Jungle Horror", 4350, 1700, 4231},
                {"Bloodveld", 1618, 1500, 9133},{"Jelly", 1637, 1000, 8572},{"Green Dragon", 941, 2500, 12248},
                {"Aviansie", 6233, 3200, 6949},{"Baby black drag", 3376, 1800, 14267},{"Kalphite Soldier", 1154, 1800, 6218},
                {"Fire Giant", 110, 2600, 4662},{"Dire Wolf", 1198, 1200, 6580},{"Turoth", 1623, 1300, 9474},
                {"Greater Demon", 83, 3200, 66},{"Dagannoth", 1343, 1900, 1338},{"Werewolf", 6212, 1500, 6539},
                {"Aberrant spectre", 1604, 1950, 9469},{"Cave Bug", 5750, 1500, 6078},{"Wallasalki", 2884, 1500, 2364},
                {"Mummy", 1961, 1500, 5548}, {"Kurask", 1608, 1900, 9442}, {"Ork", 6274, 1600, 13887},
                {"Jungle worm", 9467, 2900, 12790}, {"Gargoyle", 1610, 2000, 9456}, {"Blue Dragon", 55, 2500, 12248},
                {"Aquanite", 9172, 1800, 12038}, {"Nechryael", 1613, 1800, 9490}, {"Waterfiend", 5361, 1500, 302},
                {"Rev Imp", 13465, 1000, 7405}, {"Rev Goblin",  13469,1800,7451}, {"Rev Vampyre",  13473,1800,7458},
                {"Rev Pyrefiend" , 13471,1600,7486}, {"Rev Hobgoblin" ,13472,1500,7421}, {"Rev Werewolf" ,13474,1700,7400},
                {"Rev Cyclop" ,13475,3100,7458}, {"Rev Demon" ,13477,3500,7479}, {"Rev Ork" ,13478,2100,7414},
                {"Rev Knight" ,13480,1700,7444},{"Rev Beast" ,13479,1900,7472},{"Rev Hellhound" ,13476,1700,7465},
                {"Rev Dragon" ,13481,1400,14262}, {"Ahrim" ,2025,1800,813},{"Karil" ,2028,1800,808},
                {"Guthan" ,2027,1800,813}, {"Torag" ,2029,1800,808}, {"Dharok" ,2026,1800,2065},{"Verac" ,2030,1800,2061},
                {"Abyssal Demon", 1615, 2600, 1536},{"Rock Lobster", 2889, 1600, 2858}, {"Desert Worm", 9465, 2800, 12790},
                {"Bronze Dragon", 1590, 2500, 14251}, {"Tzhaar-Xil", 2605, 1200, 9281}, {"Tok-Xil", 2631, 3300, 9241},
                {"Yt-MejKot", 2741, 4300, 9250}, {"Ket-Zek", 2743, 2500, 9267},{"Skeletal Wyvern", 3068, 2500, 1588},
                {"Kalphite Guard", 1155, 2900, 6219}, {"Strongstack", 6261, 1800, 6153}, {"Grimspike", 6265, 1800, 6153},
                {"Steelwill", 6263, 1800, 6153}, {"Growler", 6250, 1200, 7014}, {"Starlight", 6248, 1800, 6374},
                {"Bree", 6252, 2500, 4311}, {"Kreeyath", 6208, 3400, 66}, {"Karlak", 6204, 3400, 66},
                {"Gritch", 6206, 3400, 66}, {"Geerin", 6225, 3300, 6949}, {"Skree", 6223, 3300, 6949},
                {"Kilisa", 6227, 3300, 6949}, {"Jadink Guard", 13821, 1900, 3165}, {"Gorak", 6218, 2100, 4299},
                {"Red Dragon", 53, 2500, 12248}, {"Frost Dragon", 51, 2500, 13156}, {"Barrelchest", 5666, 2500, 5893},
                {"Black Demon", 84, 3200, 66}, {"Dark Beast", 2783, 1800, 2730}, {"Iron Dragon", 1591, 2500, 14251},
                {"Jadinko Male", 13822, 1900, 3165}, {"Ice Strykewyrm", 9463, 2900, 12790}, {"Brutal dragon", 5362, 2500, 12248},
                {"Giant Mole", 3340, 2500, 3309}, {"Steel Dragon", 1592, 2500, 14251}, {"Lava Dragon", 2011, 2100, 90},
                {"Demonic gorilla", 7151, 3000, IdRemap.remap(7230)},{"Bandos Avatar", 4540, 2300, 11242},{"KBD", 50, 2300, 90},
                {"Chaos Ele", 3200, 2200, 5248}, {"Dag Supreme", 2881, 2000, 2850}, {"Dag Prime", 2882, 2000, 2850},
                {"Dag Rex", 2883, 2000, 2850}, {"Mithril Dragon", 5363, 2500, 14251}, {"Skeletal Horror", 9176, 3300, 12074},
                {"Torm Demon", 8349, 3400, 10921}, {"Scorpia", 4172, 1700, 6252}, {"Venenatis", 4173, 2450, 5326},
                {"Callisto", 4174, 2000, 4919}, {"Glacor", 1382, 1700, 10867}, {"Avatar of Des", 8596, 5000, 11195},
                {"Avatar of Crea", 8597, 5200, 11200}, {"Kree'arra", 6222, 5300, 6972}, {"Zilyana", 6247, 2200, 6963},
                {"Graardor", 6260, 4000, 7059}, {"Kr'il Tsutsaroth", 6203, 4200, 14967}, {"TzTok-Jad", 2745, 4800, 9274},
                {"Zulrah",2045,1080,IdRemap.remap(1721)},{"Corp Beast",8133,4500,10056},{"Nex",13447,2300,6320},
                {"Gluttonous",9948,3050,13712},{"Astea Frostweb",9965,1550,808},{"Icy Bones",10040,2000,10814},
                {"Luminescent",9912,1500,13333},{"Lakhrahnaz",9929,2500,13767},{"To'Kash",10024,4000,14381},
                {"Skinweaver",10058,1700,13672},{"Geomancer",10059,1650,12984},{"Bulwark beast",10073,3050,12998},
                {"Cursebearer",10111,1800,13167},{"Rammernaut",9767,1900,13696},{"Har'Lakk",9898,4000,14381},
                {"Lexicus",9842,1550,13465},{"Sagittare",9753,1550,808},{"Bal'lak",10128,4000,14381},
                {"Runebound",11752,3000,14420},{"Gravecreeper",11708,1700,14499},{"Necrolord",11737,1550,813},
                {"Haasghenahk",11895,3300,14470},{"Yk'Lagor",11872,4000,14381},{"Blink",12865,1500,14948},
                {"Warped Gulega",12737,2700,15015},{"Dreadnaut",12848,2300,14977},{"Hope devourer",12886,3300,14454},
                {"Shukarhazh",12478,4700,14887},{"Kal'Ger",12841,4000,14967},{"Vorkath",8970,5500,27948},
        };

        // Header: two tab sprites with their titles, an empty title at the right and a counter
        // title. Each tab label sits a few pixels right of and below its sprite, for example the
        // Pet Info sprite at 25,30 and its title at 55,34.
        addSpacer(702).place(14,17);
        addButton("Close Window", 300, 301, 3, 0).place(475,30);
        addSprite(1038, "Pet Info",28647,1,68,20).place(25,30);
        addSprite(1037, "Pets",28646,1,68,20).place(99,30);
        addTitle("Pet Info",0,6905640,true,true).place(55,34);
        addTitle("Pets",0,16756736,true,true).place(130,34);
        addTitle("",2,16750623,false,true).place(268,30);
        addSpacer(988).place(330,27);
        // The counter text is a fixed literal and does not follow the length of the table.
        addTitle("Pets 25/114",0,16756736,false,true).place(348,31);

        // Action buttons and their captions share the rows 277 and 284, and each caption is placed
        // at a small x offset from its button.
        addButton("Spawn Pet",2,3,1,0).place(80,277);
        addButton("Pick-up pet",2,3,1,0).place(345,277);
        addTitle("Put-Down",2,16756736,false,true).place(85,284);
        addTitle("Pick-Up",2,16756736,false,true).place(355,284);

        // Anonymous ScrollPane subclass whose buildContent fills the pane from the monsters array
        // captured from buildGrid. The pane is built at 30,60.
        new ScrollPane(this){
            @Override
            public void buildContent() {
                // Visible area is 430 by 210. The rightmost cell ends at 3*110+86 = 416, so four
                // columns fit across.
                component.width = 430;
                component.height = 210;

                // Tracks the largest row y seen, so the scroll height can cover the last row.
                int maxY = 0;
                for (int i = 0; i < monsters.length; i++) {
                    String name = (String) monsters[i][0];
                    int npcId = (int) monsters[i][1];
                    int modelId = (int) monsters[i][2];
                    int animationId = (int) monsters[i][3];

                    // four entries per row
                    int x = ((i % 4) * 110);
                    // Integer division gives the row: entry 9 lands in column 1, row 2, so x = 110
                    // and y = 200.
                    int y = ((i / 4) * 100);

                    // Cell backdrop with the text Select. i + 1 gives each cell a distinct value
                    // starting at 1.
                    container(506, 508, 8005,i + 1,510, 86, 91,  "Select").place(x, y);
                    // Name label drawn 5 pixels below the cell's top edge.
                    sizedLabel(name,84,0,16756736,true,true).place(x,y + 5);
                    // Model preview built from the row's NPC id, model id and animation id. 1000 +
                    // i gives each cell's model a distinct value.
                    model(npcId,84,178, modelId, 0,0,animationId,1000+i).place(x,y - 2);
                    // Rows fill top to bottom, so maxY ends as the last row's y. With 10 entries
                    // it becomes 200.
                    if (maxY < y)
                        maxY = y;
                }
                // Adds one row height so the final row, 100 pixels in this layout, can be scrolled
                // fully into view: 10 entries give 300.
                component.scrollHeight = maxY + 100;
            }
        }.build(30,60);

        // Bottom spacers at y 267 sit just above the action buttons at 277.
        addSpacer(30).place(270,267);
        addSpacer(30).place(80,267);
        addSpacer(30).place(20,267);
        // Third action button, placed between Spawn and Pick-up at x 215, with its caption at 228.
        addButton("Revive pet",2,3,1,0).place(215,277);
        addTitle("Revive",2,16756736,false,true).place(228,284);
    }
}
