/*
 * Keeps decoded textures in a fixed static table indexed by id and fills entries on demand. get
 * returns a cached entry, or asks Client.resourceProvider for file i of index 4 and returns null;
 * decode later turns the fetched bytes into a new entry. Decoding reads a width, a height and
 * packed RGB texels, applies the current static gamma to each texel, and writes them into a
 * 128x128 base level, doubling textures no larger than 64x64. buildMipmaps then derives seven
 * smaller levels, down to 1x1. A static per-id table of flags is filled once when the class loads.
 */
package unnamed;

import com.solvonex.client.Client;

public final class TextureDef {
	/**
	 * Number of texture ids. Both the texture table and transparentFlags are sized by it, so valid
	 * ids run from 0 to 677.
	 */
	public static final int count = 678;
	/**
	 * Filled lazily: an entry stays null until decode stores it, and get treats null as not yet
	 * loaded.
	 */
	public static TextureDef[] textures = new TextureDef[count];
	/**
	 * Eight mip levels. Level k, once built, holds (128 >> k) squared texels, each level stored
	 * row-major with a row length of 128 >> k, so the levels run from 128x128 down to 1x1. decode
	 * allocates only level 0 and buildMipmaps allocates the rest. A texel of 0 counts as empty
	 * when levels are averaged.
	 */
	public int[][] mipmaps = new int[8][];
	/**
	 * Source dimensions as read from the data, not the stored 128x128 layout; a 32x32 source keeps
	 * a width of 32 even though it fills 64x64 of level 0.
	 */
	public int width;
	public int height;
	public boolean opaque;
	public boolean animated;
	public int averageColor;
	// Animation frames and blending read by the model cache and loader
	public int[] origins;
	public int frameCount;
	public boolean tinted;
	public boolean translucent;
	/**
	 * True for the ids named in the static block and false for every other id; every named id is
	 * below count.
	 */
	public static final boolean[] transparentFlags = new boolean[count];

	static {
		transparentFlags[4] = true;
		transparentFlags[20] = true;
		transparentFlags[36] = true;
		transparentFlags[39] = true;
		transparentFlags[43] = true;
		transparentFlags[51] = true;
		transparentFlags[56] = true;
		transparentFlags[57] = true;
		transparentFlags[58] = true;
		transparentFlags[59] = true;
		transparentFlags[60] = true;
		transparentFlags[65] = true;
		transparentFlags[68] = true;
		transparentFlags[69] = true;
		transparentFlags[71] = true;
		transparentFlags[74] = true;
		transparentFlags[75] = true;
		transparentFlags[76] = true;
		transparentFlags[77] = true;
		transparentFlags[78] = true;
		transparentFlags[81] = true;
		transparentFlags[82] = true;
		transparentFlags[86] = true;
		transparentFlags[87] = true;
		transparentFlags[88] = true;
		transparentFlags[89] = true;
		transparentFlags[90] = true;
		transparentFlags[91] = true;
		transparentFlags[93] = true;
		transparentFlags[94] = true;
		transparentFlags[95] = true;
		transparentFlags[97] = true;
		transparentFlags[100] = true;
		transparentFlags[106] = true;
		transparentFlags[107] = true;
		transparentFlags[108] = true;
		transparentFlags[109] = true;
		transparentFlags[110] = true;
		transparentFlags[111] = true;
		transparentFlags[113] = true;
		transparentFlags[114] = true;
		transparentFlags[115] = true;
		transparentFlags[116] = true;
		transparentFlags[117] = true;
		transparentFlags[118] = true;
		transparentFlags[119] = true;
		transparentFlags[120] = true;
		transparentFlags[121] = true;
		transparentFlags[122] = true;
		transparentFlags[123] = true;
		transparentFlags[124] = true;
		transparentFlags[125] = true;
		transparentFlags[127] = true;
		transparentFlags[131] = true;
		transparentFlags[133] = true;
		transparentFlags[134] = true;
		transparentFlags[135] = true;
		transparentFlags[136] = true;
		transparentFlags[138] = true;
		transparentFlags[139] = true;
		transparentFlags[140] = true;
		transparentFlags[141] = true;
		transparentFlags[142] = true;
		transparentFlags[143] = true;
		transparentFlags[145] = true;
		transparentFlags[146] = true;
		transparentFlags[147] = true;
		transparentFlags[148] = true;
		transparentFlags[149] = true;
		transparentFlags[150] = true;
		transparentFlags[151] = true;
		transparentFlags[153] = true;
		transparentFlags[155] = true;
		transparentFlags[156] = true;
		transparentFlags[157] = true;
		transparentFlags[158] = true;
		transparentFlags[159] = true;
		transparentFlags[163] = true;
		transparentFlags[164] = true;
		transparentFlags[166] = true;
		transparentFlags[167] = true;
		transparentFlags[169] = true;
		transparentFlags[170] = true;
		transparentFlags[171] = true;
		transparentFlags[172] = true;
		transparentFlags[175] = true;
		transparentFlags[176] = true;
		transparentFlags[177] = true;
		transparentFlags[178] = true;
		transparentFlags[179] = true;
		transparentFlags[180] = true;
		transparentFlags[182] = true;
		transparentFlags[183] = true;
		transparentFlags[184] = true;
		transparentFlags[185] = true;
		transparentFlags[186] = true;
		transparentFlags[187] = true;
		transparentFlags[188] = true;
		transparentFlags[189] = true;
		transparentFlags[190] = true;
		transparentFlags[191] = true;
		transparentFlags[192] = true;
		transparentFlags[195] = true;
		transparentFlags[196] = true;
		transparentFlags[198] = true;
		transparentFlags[199] = true;
		transparentFlags[200] = true;
		transparentFlags[201] = true;
		transparentFlags[202] = true;
		transparentFlags[203] = true;
		transparentFlags[204] = true;
		transparentFlags[205] = true;
		transparentFlags[206] = true;
		transparentFlags[207] = true;
		transparentFlags[208] = true;
		transparentFlags[212] = true;
		transparentFlags[213] = true;
		transparentFlags[214] = true;
		transparentFlags[215] = true;
		transparentFlags[216] = true;
		transparentFlags[217] = true;
		transparentFlags[218] = true;
		transparentFlags[220] = true;
		transparentFlags[221] = true;
		transparentFlags[223] = true;
		transparentFlags[224] = true;
		transparentFlags[226] = true;
		transparentFlags[227] = true;
		transparentFlags[228] = true;
		transparentFlags[229] = true;
		transparentFlags[230] = true;
		transparentFlags[231] = true;
		transparentFlags[232] = true;
		transparentFlags[233] = true;
		transparentFlags[234] = true;
		transparentFlags[235] = true;
		transparentFlags[236] = true;
		transparentFlags[237] = true;
		transparentFlags[238] = true;
		transparentFlags[239] = true;
		transparentFlags[240] = true;
		transparentFlags[241] = true;
		transparentFlags[242] = true;
		transparentFlags[243] = true;
		transparentFlags[244] = true;
		transparentFlags[245] = true;
		transparentFlags[246] = true;
		transparentFlags[247] = true;
		transparentFlags[248] = true;
		transparentFlags[249] = true;
		transparentFlags[250] = true;
		transparentFlags[251] = true;
		transparentFlags[252] = true;
		transparentFlags[253] = true;
		transparentFlags[254] = true;
		transparentFlags[255] = true;
		transparentFlags[256] = true;
		transparentFlags[257] = true;
		transparentFlags[258] = true;
		transparentFlags[259] = true;
		transparentFlags[260] = true;
		transparentFlags[261] = true;
		transparentFlags[262] = true;
		transparentFlags[263] = true;
		transparentFlags[264] = true;
		transparentFlags[265] = true;
		transparentFlags[266] = true;
		transparentFlags[267] = true;
		transparentFlags[268] = true;
		transparentFlags[269] = true;
		transparentFlags[270] = true;
		transparentFlags[271] = true;
		transparentFlags[272] = true;
		transparentFlags[273] = true;
		transparentFlags[275] = true;
		transparentFlags[277] = true;
		transparentFlags[278] = true;
		transparentFlags[279] = true;
		transparentFlags[280] = true;
		transparentFlags[281] = true;
		transparentFlags[282] = true;
		transparentFlags[284] = true;
		transparentFlags[285] = true;
		transparentFlags[286] = true;
		transparentFlags[287] = true;
		transparentFlags[288] = true;
		transparentFlags[289] = true;
		transparentFlags[290] = true;
		transparentFlags[291] = true;
		transparentFlags[292] = true;
		transparentFlags[293] = true;
		transparentFlags[294] = true;
		transparentFlags[295] = true;
		transparentFlags[296] = true;
		transparentFlags[297] = true;
		transparentFlags[298] = true;
		transparentFlags[299] = true;
		transparentFlags[302] = true;
		transparentFlags[303] = true;
		transparentFlags[304] = true;
		transparentFlags[305] = true;
		transparentFlags[306] = true;
		transparentFlags[307] = true;
		transparentFlags[308] = true;
		transparentFlags[310] = true;
		transparentFlags[311] = true;
		transparentFlags[313] = true;
		transparentFlags[314] = true;
		transparentFlags[315] = true;
		transparentFlags[316] = true;
		transparentFlags[317] = true;
		transparentFlags[318] = true;
		transparentFlags[319] = true;
		transparentFlags[320] = true;
		transparentFlags[321] = true;
		transparentFlags[322] = true;
		transparentFlags[324] = true;
		transparentFlags[325] = true;
		transparentFlags[326] = true;
		transparentFlags[327] = true;
		transparentFlags[329] = true;
		transparentFlags[330] = true;
		transparentFlags[331] = true;
		transparentFlags[332] = true;
		transparentFlags[334] = true;
		transparentFlags[337] = true;
		transparentFlags[338] = true;
		transparentFlags[339] = true;
		transparentFlags[340] = true;
		transparentFlags[341] = true;
		transparentFlags[342] = true;
		transparentFlags[343] = true;
		transparentFlags[344] = true;
		transparentFlags[345] = true;
		transparentFlags[346] = true;
		transparentFlags[347] = true;
		transparentFlags[349] = true;
		transparentFlags[350] = true;
		transparentFlags[351] = true;
		transparentFlags[353] = true;
		transparentFlags[354] = true;
		transparentFlags[356] = true;
		transparentFlags[357] = true;
		transparentFlags[358] = true;
		transparentFlags[359] = true;
		transparentFlags[361] = true;
		transparentFlags[362] = true;
		transparentFlags[363] = true;
		transparentFlags[364] = true;
		transparentFlags[365] = true;
		transparentFlags[367] = true;
		transparentFlags[368] = true;
		transparentFlags[369] = true;
		transparentFlags[370] = true;
		transparentFlags[371] = true;
		transparentFlags[372] = true;
		transparentFlags[373] = true;
		transparentFlags[374] = true;
		transparentFlags[375] = true;
		transparentFlags[377] = true;
		transparentFlags[378] = true;
		transparentFlags[379] = true;
		transparentFlags[381] = true;
		transparentFlags[382] = true;
		transparentFlags[383] = true;
		transparentFlags[385] = true;
		transparentFlags[386] = true;
		transparentFlags[387] = true;
		transparentFlags[389] = true;
		transparentFlags[390] = true;
		transparentFlags[391] = true;
		transparentFlags[392] = true;
		transparentFlags[393] = true;
		transparentFlags[394] = true;
		transparentFlags[396] = true;
		transparentFlags[397] = true;
		transparentFlags[398] = true;
		transparentFlags[401] = true;
		transparentFlags[402] = true;
		transparentFlags[403] = true;
		transparentFlags[404] = true;
		transparentFlags[405] = true;
		transparentFlags[406] = true;
		transparentFlags[407] = true;
		transparentFlags[410] = true;
		transparentFlags[411] = true;
		transparentFlags[412] = true;
		transparentFlags[413] = true;
		transparentFlags[414] = true;
		transparentFlags[417] = true;
		transparentFlags[419] = true;
		transparentFlags[420] = true;
		transparentFlags[421] = true;
		transparentFlags[426] = true;
		transparentFlags[427] = true;
		transparentFlags[428] = true;
		transparentFlags[430] = true;
		transparentFlags[431] = true;
		transparentFlags[432] = true;
		transparentFlags[433] = true;
		transparentFlags[434] = true;
		transparentFlags[435] = true;
		transparentFlags[436] = true;
		transparentFlags[437] = true;
		transparentFlags[438] = true;
		transparentFlags[439] = true;
		transparentFlags[440] = true;
		transparentFlags[442] = true;
		transparentFlags[443] = true;
		transparentFlags[444] = true;
		transparentFlags[445] = true;
		transparentFlags[446] = true;
		transparentFlags[447] = true;
		transparentFlags[448] = true;
		transparentFlags[449] = true;
		transparentFlags[450] = true;
		transparentFlags[451] = true;
		transparentFlags[452] = true;
		transparentFlags[453] = true;
		transparentFlags[454] = true;
		transparentFlags[456] = true;
		transparentFlags[458] = true;
		transparentFlags[459] = true;
		transparentFlags[460] = true;
		transparentFlags[461] = true;
		transparentFlags[464] = true;
		transparentFlags[465] = true;
		transparentFlags[466] = true;
		transparentFlags[467] = true;
		transparentFlags[468] = true;
		transparentFlags[469] = true;
		transparentFlags[470] = true;
		transparentFlags[471] = true;
		transparentFlags[472] = true;
		transparentFlags[473] = true;
		transparentFlags[474] = true;
		transparentFlags[475] = true;
		transparentFlags[476] = true;
		transparentFlags[477] = true;
		transparentFlags[478] = true;
		transparentFlags[479] = true;
		transparentFlags[480] = true;
		transparentFlags[481] = true;
		transparentFlags[482] = true;
		transparentFlags[483] = true;
		transparentFlags[484] = true;
		transparentFlags[485] = true;
		transparentFlags[486] = true;
		transparentFlags[487] = true;
		transparentFlags[488] = true;
		transparentFlags[489] = true;
		transparentFlags[490] = true;
		transparentFlags[525] = true;
		transparentFlags[527] = true;
		transparentFlags[528] = true;
		transparentFlags[529] = true;
		transparentFlags[530] = true;
		transparentFlags[531] = true;
		transparentFlags[532] = true;
		transparentFlags[534] = true;
		transparentFlags[536] = true;
		transparentFlags[537] = true;
		transparentFlags[538] = true;
		transparentFlags[539] = true;
		transparentFlags[541] = true;
		transparentFlags[542] = true;
		transparentFlags[543] = true;
		transparentFlags[544] = true;
		transparentFlags[548] = true;
		transparentFlags[549] = true;
		transparentFlags[550] = true;
		transparentFlags[552] = true;
		transparentFlags[553] = true;
		transparentFlags[554] = true;
		transparentFlags[555] = true;
		transparentFlags[556] = true;
		transparentFlags[557] = true;
		transparentFlags[558] = true;
		transparentFlags[559] = true;
		transparentFlags[560] = true;
		transparentFlags[561] = true;
		transparentFlags[562] = true;
		transparentFlags[563] = true;
		transparentFlags[565] = true;
		transparentFlags[567] = true;
		transparentFlags[568] = true;
		transparentFlags[569] = true;
		transparentFlags[570] = true;
		transparentFlags[571] = true;
		transparentFlags[572] = true;
		transparentFlags[573] = true;
		transparentFlags[574] = true;
		transparentFlags[575] = true;
		transparentFlags[576] = true;
		transparentFlags[577] = true;
		transparentFlags[578] = true;
		transparentFlags[579] = true;
		transparentFlags[580] = true;
		transparentFlags[581] = true;
		transparentFlags[582] = true;
		transparentFlags[583] = true;
		transparentFlags[584] = true;
		transparentFlags[585] = true;
		transparentFlags[586] = true;
		transparentFlags[587] = true;
		transparentFlags[588] = true;
		transparentFlags[589] = true;
		transparentFlags[590] = true;
		transparentFlags[591] = true;
		transparentFlags[592] = true;
		transparentFlags[634] = true;
		transparentFlags[635] = true;
		transparentFlags[636] = true;
		transparentFlags[646] = true;
		transparentFlags[647] = true;
		transparentFlags[648] = true;
		transparentFlags[649] = true;
		transparentFlags[653] = true;
		transparentFlags[654] = true;
		transparentFlags[655] = true;
		transparentFlags[656] = true;
		transparentFlags[657] = true;
		transparentFlags[658] = true;
		transparentFlags[659] = true;
		transparentFlags[660] = true;
		transparentFlags[661] = true;
		transparentFlags[662] = true;
		transparentFlags[663] = true;
		transparentFlags[664] = true;
		transparentFlags[665] = true;
		transparentFlags[666] = true;
		transparentFlags[667] = true;
		transparentFlags[672] = true;
		transparentFlags[673] = true;
		transparentFlags[674] = true;
		transparentFlags[676] = true;
		transparentFlags[677] = true;
	}

	/**
	 * Returns the decoded texture or null. Null comes back both for an out-of-range id and for one
	 * that is not decoded yet; in the second case each call asks Client.resourceProvider again, so
	 * callers keep asking until decode has filled the slot.
	 */
	public static final TextureDef get(int i) {
		if (i < 0 || i >= textures.length) {
			return null;
		}

		if (textures[i] == null) {
			Client.resourceProvider.requestFile(4, i);
			return null;
		} else {
			return textures[i];
		}
	}

	/**
	 * Parses one texture file into a fresh entry at textures[i], replacing any earlier one; unlike
	 * get, it does not check that i is in range. The data is read as an unsigned short width, an
	 * unsigned short height, then width*height three-byte colours, row by row.
	 */
	public static final void decode(int i, byte[] data) {
		TextureDef texture = textures[i] = new TextureDef();
		DataReader b = new DataReader(data);
		texture.width = b.readUnsignedShort();
		texture.height = b.readUnsignedShort();
		// Level 0 is always 128x128, whatever the source size; any texel that is not written stays
		// 0.
		texture.mipmaps[0] = new int[128 * 128];

		for (int y = 0; y < texture.height; y++) {
			for (int x = 0; x < texture.width; x++) {
				// Every colour is read even when setPixel later drops it, which keeps the reader
				// in step with the data.
				int col = b.readMedium();
				// Scaling is chosen per texture from both dimensions: 64x64 fills level 0 exactly,
				// 32x32 fills only its top-left 64x64 and leaves the rest 0, and 100x40 is copied
				// 1:1 because its width exceeds 64.
				if (texture.width <= 64 && texture.height <= 64) {
					// small textures are scaled up 2x into the 128x128 base level
					int px = x << 1;
					int py = y << 1;
					texture.setPixel(px, py, col);
					texture.setPixel(px + 1, py, col);
					texture.setPixel(px + 1, py + 1, col);
					texture.setPixel(px, py + 1, col);
				} else {
					// setPixel discards texels at x or y of 128 or more, so a source larger than
					// 128 keeps only its top-left 128x128.
					texture.setPixel(x, y, col);
				}
			}
		}

		// Runs only after all of level 0 is written, because each level averages the level above
		// it.
		texture.buildMipmaps();
	}

	/**
	 * Base of the texel exponent. setPixel reads it at decode time and divides it by 1.25, so a
	 * gamma of 1.0 gives an exponent of 0.8.
	 */
	public static double gamma;

	/**
	 * Only stores the value and recomputes nothing, so textures decoded before the call keep the
	 * colours of the previous gamma.
	 */
	public static void setGamma(double d) {
		gamma = d;
	}

	/**
	 * Writes into level 0 at index x + y*128 after gamma correction. Only the upper bounds are
	 * checked, and decode never passes a negative coordinate.
	 */
	private void setPixel(int x, int y, int col) {
		if (x >= 128 || y >= 128) {
			return;
		} else {
			// (y << 7) is y * 128, the row length of level 0; for example, (3, 2) lands at index
			// 259.
			mipmaps[0][x + (y << 7)] = applyGamma(col, gamma / 1.25D);
			return;
		}
	}

	/**
	 * Scales each 8-bit channel into [0, 1) by dividing by 256, raises it to the power d, and
	 * scales it back by 256. Example with d = 0.8: a channel of 128 gives 0.5^0.8 ≈ 0.574, times
	 * 256 ≈ 147.03, truncated to 147. A channel of 0 stays 0 for any positive d, so black texels
	 * remain the 0 value that buildMipmaps skips.
	 */
	private static int applyGamma(int i, double d) {
		// Red is taken unmasked as every bit above bit 15; for a 24-bit colour that is just the
		// top byte.
		int r = i >>> 16;
		int g = i >>> 8 & 0xff;
		int b = i & 0xff;
		r = (int) (Math.pow(r / 256.0D, d) * 256.0D);
		g = (int) (Math.pow(g / 256.0D, d) * 256.0D);
		b = (int) (Math.pow(b / 256.0D, d) * 256.0D);
		return r << 16 | g << 8 | b;
	}

	/**
	 * Builds levels 1 to 7, each from the level before it. Every output texel combines a 2x2 block
	 * of the previous level, rows 2x and 2x+1 by columns 2y and 2y+1, taking the root mean square
	 * of each channel over the non-zero texels only. size is the side of the new level: 64 at
	 * level 1, halving to 1 at level 7.
	 */
	private void buildMipmaps() {
		int size = 64;
		for (int i = 1; i < 8; i++) {
			int[] prev = mipmaps[i - 1];
			int[] next = mipmaps[i] = new int[size * size];
			for (int x = 0; x < size; x++) {
				for (int y = 0; y < size; y++) {
					double r = 0.0D;
					double g = 0.0D;
					double b = 0.0D;
					int n = 0;
					// ((y + x*size*2) << 1) addresses row 2x, column 2y of a previous level whose
					// row length is 2*size. Adding size << 1 steps one row down and adding 1 steps
					// one column right. With size 64, x = 1 and y = 2, the four reads are at 260,
					// 261, 388 and 389.
					int[] cols = {
							prev[(((y + (x * size << 1)) << 1))],
							prev[(((y + (x * size << 1)) << 1) + 1)],
							prev[(((y + (x * size << 1)) << 1) + (size << 1))],
							prev[(((y + (x * size << 1)) << 1) + (size << 1) + 1)]
					};
					for (int col : cols) {
						// Zero texels are left out of both the sums and n, so empty texels do not
						// darken their neighbours.
						if (col != 0) {
							double r1 = (col >> 16 & 255) / 255.0D;
							double g1 = (col >> 8 & 255) / 255.0D;
							double b1 = (col & 255) / 255.0D;
							r += r1 * r1;
							g += g1 * g1;
							b += b1 * b1;
							n++;
						}
					}
					// When all four texels are empty, the output keeps the array default of 0, so
					// emptiness carries down to the smaller levels.
					if (n == 0) {
						continue;
					}

					// Averaging the squares and then taking the root weights bright texels more
					// than a plain mean would. Example: 0xFF0000, 0x0000FF and two zeros give n =
					// 2 and red and blue of sqrt(1/2) ≈ 0.707; 255*0.707 rounds to 180, giving
					// 0xB400B4.
					r = (float) Math.sqrt(r / n);
					g = (float) Math.sqrt(g / n);
					b = (float) Math.sqrt(b / n);
					int red = Math.round(255.0F * (float) r);
					int green = Math.round(255.0F * (float) g);
					int blue = Math.round(255.0F * (float) b);
					// Stored row-major with x as the row, matching the layout that the next pass
					// reads.
					next[y + x * size] = red << 16 | green << 8 | blue;
				}
			}

			// Halved after the level is written, giving the side of the next level.
			size >>= 1;
			prev = null;
			next = null;
		}
	}
	
	/**
	 * Drops every decoded texture. get and decode index this array, so it must be reassigned
	 * before either is called again.
	 */
	public static final void clearAll() {
        textures = null;
    }
}
