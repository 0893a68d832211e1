/*
 * Renders bitmap-font text into GraphicsFrame's pixel buffer, with an inline tag markup for
 * colour, transparency, strike, underline, shadow, character entities and embedded sprites. The
 * constructor loads 256 glyph masks and their metrics from an archive. measureWidth and splitLines
 * walk the same tag syntax as the drawing loops, so measured widths match what gets drawn. Style
 * lives in static fields shared by every font: setStyle, setColors or resetPen set the current and
 * default values, applyTag changes them in the middle of a string, and drawTagged or
 * drawTextOffsets read them for each glyph. Each glyph goes through drawGlyph or drawGlyphAlpha,
 * which clip it and call fillPixels or blendPixels, unless a ClientConfig renderer takes over.
 */
package unnamed;

public final class SpriteFont {

	/**
	 * Sequential number taken from instanceCount at construction, so the first font built gets 0.
	 */
	public int instanceSerial = 0;

	/**
	 * Tag names recognised between '<' and '>'. Entries ending in '=' are prefixes followed by a
	 * number, and the substring offsets in applyTag and the draw loops equal each prefix's length,
	 * so changing one of these strings needs matching changes there. splitLines compares against
	 * its own literal copies of the entity and break names.
	 */
	public static String tagNbsp = "nbsp";

	public static String tagAlpha = "trans=";

	public static String tagShadow = "shad";

	public static String tagShadowEnd = "/shad";

	public static String tagGt = "gt";

	public static String tagStrikeEnd = "/str";

	public static String tagEuro = "euro";

	public static String tagColor = "col=";

	public static String tagBreak = "br";

	public static String tagStrikeColor = "str=";

	public static String tagColorEnd = "/col";

	public static String tagImage = "img=";

	public static String tagClan = "clan=";

	public static String tagUnderlineEnd = "/currentY";

	public static String tagStrike = "str";

	public static String tagShadowOffset = "shad=";

	public static String tagLt = "lt";

	public static String tagShy = "shy";

	public static String tagCopy = "copy";

	public static String tagAlphaEnd = "/trans";

	public static String tagTimes = "times";

	public static String tagUnderlineColor = "currentY=";

	public static String tagUnderline = "currentY";

	public static String tagReg = "reg";

	/**
	 * Height of the tallest glyph among codes below 128. The draw loops subtract it from the
	 * caller's y and measure yOffsets from there, so the caller's y is the row where underlines
	 * and image bottoms land.
	 */
	public int lineHeight = 0;

	public static int instanceCount = 0;

	/**
	 * One mask per character code 0..255, width*height bytes in row-major order; any nonzero byte
	 * is painted.
	 */
	public byte[][] glyphPixels;

	public int[] glyphWidths;

	public int[] glyphHeights;

	/**
	 * Per-glyph pen offsets. The constructor reads xOffsets from the index and then overwrites
	 * each one with 0 or 1 of side padding.
	 */
	public int[] xOffsets;

	public int[] yOffsets;

	/**
	 * Alpha restored by the end-transparency tag and by <br>; 256 means opaque and selects the
	 * non-blending draw path.
	 */
	public static int defaultAlpha = 256;

	/**
	 * Shadow colour restored by the end-shadow tag; -1 means no shadow.
	 */
	public static int defaultShadowColor = -1;

	/**
	 * Pen advance per character code; every lookup masks the code with 0xff.
	 */
	public int[] advances;

	/**
	 * Fraction of a pixel, in 1/256 units, carried between spaces when justifying.
	 */
	public static int indentRemainder = 0;

	public static int shadowColor = -1;

	/**
	 * Static scratch buffer shared by all fonts; splitLines clears it on entry.
	 */
	private static StringBuffer lineBuilder = new StringBuffer(100);

	public int ascent;

	public int descent;

	public static int textColor = 0;

	public static int defaultTextColor = 0;

	/**
	 * -1 turns strike-through off; any other value is the line colour.
	 */
	public static int strikeColor = -1;

	public static int underlineColor = -1;

	/**
	 * Extra width for each space in 1/256 pixel units, set by justifyLine; only positive values
	 * are applied.
	 */
	public static int indent = 0;

	public static int alpha = 256;

	/**
	 * Holds the lines from wrapLines and drawWrappedText. It has 100 slots, so a text that splits
	 * into more lines makes splitLines throw.
	 */
	private static String[] lineBuffer = new String[100];

	/**
	 * When true, glyphs are written straight into the pixel buffer even if
	 * ClientConfig.useRenderer is set.
	 */
	public boolean directDraw;

	/**
	 * Sprites drawn by <img=n>; altImages serves <clan=n>.
	 */
	public static Sprite[] images;

	public static Sprite[] altImages;
	
	/**
	 * Bobs each glyph vertically around a centre at x. The wave is scaled by 7 - amplitude/8,
	 * floored at 0, so amplitude 16 gives ±5 pixels and 56 or more gives flat text. Each character
	 * i is offset by sin(i/1.5 + startAngle)*scale, truncated toward zero.
	 */
	public void drawWaveText(String text, int x, int y, int color, int shadow, int startAngle, int amplitude) {
		if (text != null) {
			setStyle(color, shadow);
			double scale = 7.0D - amplitude / 8.0D;
			
			if (scale < 0.0D) scale = 0.0D;
			
			int textLen = text.length();
			// One entry per raw character, tag text included. This is at least as many as the
			// glyphs and images drawTextOffsets consumes.
			int wave[] = new int[textLen];
			
			for (int i = 0; i < textLen; i++) wave[i] = (int) (Math.sin(i / 1.5D + startAngle) * scale);

			drawTextOffsets(text, x - measureWidth(text) / 2, y, null, wave);
		}
	}

	/**
	 * A non-breaking space (160) takes the width of a normal space, which the constructor copied
	 * from 'i' or 'I'.
	 */
	public int charWidth(int c) {
		if (c == 160) c = 32;
		return advances[c & 0xff];
	}

	/**
	 * Same reset as setStyle, but uses the caller's alpha as both the current and the default
	 * value.
	 */
	public void resetPen(int color, int shadow, int defaultAlpha) {
		strikeColor = -1;
		underlineColor = -1;
		defaultShadowColor = shadowColor = shadow;
		defaultTextColor = textColor = color;
		SpriteFont.defaultAlpha = alpha = defaultAlpha;
		indentRemainder = indent = 0;
	}

	/**
	 * Finds the columns where the spans [offsets[i], offsets[i]+widths[i]) of two entries overlap.
	 * Over those columns it adds the byte from one row array to the byte from the other, keeps the
	 * lowest sum, and returns it negated. The starting minimum is the smaller of the two heights.
	 * For example, heights 10 and 12 with column sums 14 and 8 return -8, and spans that don't
	 * overlap return -10.
	 */
	public static int minOverlap(byte[][] a, byte[][] b, int[] offsets, int[] heights, int[] widths, int aIndex, int bIndex) {
		int aStart = offsets[aIndex], aEnd = aStart + widths[aIndex], bStart = offsets[bIndex], bEnd = bStart + widths[bIndex], overlapStart = aStart > bStart ? aStart : bStart, overlapEnd = aEnd < bEnd ? aEnd : bEnd, minHeight = heights[bIndex] < heights[aIndex] ? heights[bIndex] : heights[aIndex], ai = overlapStart - aStart, bi = overlapStart - bStart;
		// The first row comes from b[aIndex] and the second from a[bIndex].
		byte aRow[] = b[aIndex], bRow[] = a[bIndex];

		for (int x = overlapStart; x < overlapEnd; x++) {
			int height = aRow[ai++] + bRow[bi++];
			if (height < minHeight) minHeight = height;
		}

		return -minHeight;
	}

	/**
	 * Moves glyphs both ways with ±5 pixel sine waves that have different periods (i/5 across, i/3
	 * down), both phased by startAngle/5.
	 */
	public void drawDoubleWaveText(String text, int x, int y, int color, int shadow, int startAngle) {
		if (text != null) {
			setStyle(color, shadow);
			int textLen = text.length();
			int xWave[] = new int[textLen];
			int yWave[] = new int[textLen];
			
			for (int i = 0; i < textLen; i++) {
				xWave[i] = (int) (Math.sin(i / 5.0D + startAngle / 5.0D) * 5.0D);
				yWave[i] = (int) (Math.sin(i / 3.0D + startAngle / 5.0D) * 5.0D);
			}

			drawTextOffsets(text, x - measureWidth(text) / 2, y, xWave, yWave);
		}
	}

	/**
	 * The string ends at x; its tag-aware measured width is subtracted first.
	 */
	public void drawRightAligned(String text, int x, int y, int color, int shadow) {
		if (text != null) {
			setStyle(color, shadow);
			drawTagged(text, x - measureWidth(text), y);
		}
	}

	/**
	 * Adds the raw advance of every character, tag characters included, unlike measureWidth; null
	 * gives 0.
	 */
	public int measureChars(String text) {
		if (text == null) return 0;
		int width = 0, textLen = text.length();
		
		for (int i = 0; i < textLen; i++) width += advances[text.charAt(i) & 0xff];
		
		return width;
	}

	/**
	 * The single wave is passed as the y offsets, so letters move only vertically, with an
	 * amplitude of ±5 pixels.
	 */
	public void drawSingleWaveText(String text, int x, int y, int color, int shadow, int startAngle) {
		if (text != null) {
			setStyle(color, shadow);
			int textLen = text.length();
			int xWave[] = new int[textLen];
			
			for (int i = 0; i < textLen; i++) xWave[i] = (int) (Math.sin(i / 2.0D + startAngle / 5.0D) * 5.0D);

			drawTextOffsets(text, x - measureWidth(text) / 2, y, null, xWave);
		}
	}

	public static void setImages(Sprite images[], Sprite altImages[]) {
		SpriteFont.images = images;
		SpriteFont.altImages = altImages;
	}

	/**
	 * Draws one line with the current static style and lets tags change that style as they pass.
	 * Tags don't move to a new line; only splitLines breaks lines.
	 */
	public void drawTagged(String text, int x, int y) {
		y -= lineHeight;
		int tagStart = -1;
		int len = text.length();
		
		for (int i = 0; i < len; i++) {
			// Masking folds characters above 255 onto the 256-entry glyph tables.
			int c = text.charAt(i) & 0xff;
			// '<' opens a tag; until the matching '>', tagStart blocks drawing below, so the tag
			// text is skipped. A second '<' restarts the tag.
			if (c == 60) tagStart = i;
			else if (c == 62 && tagStart != -1) {
				String tag = text.substring(tagStart + 1, i);
				tagStart = -1;
				
				// Entity tags turn into a character code and fall through to the glyph drawing
				// below.
				if (tag.equals(tagLt)) c = 60;
				else if (tag.equals(tagGt)) c = 62;
				else if (tag.equals(tagNbsp)) c = 160;
				else if (tag.equals(tagShy)) c = 173;
				else if (tag.equals(tagTimes)) c = 215;
				else if (tag.equals(tagEuro)) c = 128;
				else if (tag.equals(tagCopy)) c = 169;
				else {
					if (tag.equals(tagReg)) c = 174;
					else {
						// The image's bottom is placed at the caller's y, because y + lineHeight -
						// height undoes the earlier shift. A negative id is skipped, and a parse
						// failure or out-of-range id is swallowed, leaving x unchanged.
						if (tag.startsWith(tagImage)) {
							try {
								int imageId = NumberParser.parseInt(tag.substring(4));
								
								if (imageId < 0) continue;

								Sprite image = images[imageId];
								int offsetY = image.height;
								
								if (alpha == 256) image.draw(x, y + lineHeight - offsetY);
								else image.drawAlpha(x, y + lineHeight - offsetY, alpha);
								
								x += image.width;
							} catch (Exception exception) {
							}
							
							continue;
						}
						
						// Aligned using the sprite's height plus its offsetY plus one, and always
						// advances exactly 11 pixels whatever the sprite's width.
						if (tag.startsWith(tagClan)) {
							try {
								int imageId = NumberParser.parseInt(tag.substring(5));
								
								if (imageId < 0) continue;
								
								Sprite image = altImages[imageId];
								int offsetY = image.height + image.offsetY + 1;
								
								if (alpha == 256) image.draw(x, y + lineHeight - offsetY);
								else image.drawAlpha(x, y + lineHeight - offsetY, alpha);
								
								x += 11;
							} catch (Exception exception) {
							}
							
							continue;
						}
						
						// Any other tag only changes style; unknown names do nothing.
						applyTag(tag);
						
						continue;
					}
				}
			}

			// Reached for plain characters and converted entities only while no tag is open.
			if (tagStart == -1) {
				int width = glyphWidths[c];
				int height = glyphHeights[c];
				
				// Spaces are never painted. In justified text each one adds indent/256 pixels and
				// carries the fraction: with indent 384, the first space adds 1 (128 left over)
				// and the second adds 2 (0 left over).
				if (c != 32) {
					if (alpha == 256) {
						// The shadow goes first, one pixel down and right, so the glyph overlays
						// it.
						if (shadowColor != -1) drawGlyph(c, x + xOffsets[c] + 1, y + yOffsets[c] + 1, width, height, shadowColor, true);
						drawGlyph(c, x + xOffsets[c], y + yOffsets[c], width, height, textColor, false);
						
					} else {
						if (shadowColor != -1) drawGlyphAlpha(c, x + xOffsets[c] + 1, y + yOffsets[c] + 1, width, height, shadowColor, alpha, true);
						drawGlyphAlpha(c, x + xOffsets[c], y + yOffsets[c], width, height, textColor, alpha, false);
					}

				} else if (indent > 0) {
					indentRemainder += indent;
					x += indentRemainder >> 8;
					indentRemainder &= 0xff;
				}

				int advance = advances[c & 0xff];
				// The strike sits 70% of lineHeight below the top (lineHeight 12 gives row 8); the
				// underline sits at the caller's y. Both span the full advance, spaces included,
				// so the lines run unbroken.
				if (strikeColor != -1) GraphicsFrame.drawHorizontalLine(x, y + (int) (lineHeight * 0.7D), advance, strikeColor);
				if (underlineColor != -1) GraphicsFrame.drawHorizontalLine(x, y + lineHeight, advance, underlineColor);

				x += advance;
			}
		}
	}

	public void drawCentered(String text, int x, int y, int color, int shadow) {
		if (text != null) {
			setStyle(color, shadow);
			drawTagged(text, x - measureWidth(text) / 2, y);
		}
	}

	public void drawText(String text, int x, int y, int color, int shadow) {
		if (text != null) {
			setStyle(color, shadow);
			drawTagged(text, x, y);
		}
	}

	/**
	 * Works like drawTagged but adds the per-item offsets from the xOffsets and yOffsets
	 * parameters, either of which may be null. offsetIndex moves once per drawn glyph or image, so
	 * each array needs at least that many entries. <clan=> is not handled here and falls to
	 * applyTag, which ignores it.
	 */
	public void drawTextOffsets(String text, int x, int y, int xOffsets[], int yOffsets[]) {
		y -= lineHeight;
		int tagStart = -1, offsetIndex = 0;
		int textLen = text.length();
		
		for (int i = 0; i < textLen; i++) {
			int c = text.charAt(i) & 0xff;
			if (c == 60) tagStart = i;
			else if (c == 62 && tagStart != -1) {
				String tag = text.substring(tagStart + 1, i);
				tagStart = -1;
				if (tag.equals(tagLt)) c = 60;
				else if (tag.equals(tagGt)) c = 62;
				else if (tag.equals(tagNbsp)) c = 160;
				else if (tag.equals(tagShy)) c = 173;
				else if (tag.equals(tagTimes)) c = 215;
				else if (tag.equals(tagEuro)) c = 128;
				else if (tag.equals(tagCopy)) c = 169;
				else {
					if (tag.equals(tagReg)) c = 174;
					else {
						if (tag.startsWith(tagImage)) {
							try {
								int xOffset;
								// The offset slot is used up before parsing, so an image tag that
								// fails to parse still takes an entry.
								if (xOffsets != null) xOffset = xOffsets[offsetIndex];
								else xOffset = 0;
								
								int yOffset;
								if (yOffsets != null) yOffset = yOffsets[offsetIndex];
								else yOffset = 0;
								
								offsetIndex++;
								int imageId = NumberParser.parseInt(tag.substring(4));
								Sprite image = images[imageId];
								// Images are aligned by maxHeight. A negative id throws inside the
								// try and is swallowed.
								int offsetY = image.maxHeight;
								
								if (alpha == 256) image.draw(x + xOffset, y + lineHeight - offsetY + yOffset);
								else image.drawAlpha(x + xOffset, y + lineHeight - offsetY + yOffset, alpha);
								
								x += image.width;
							} catch (Exception exception) {
							}
							
							continue;
						}
						
						applyTag(tag);
						
						continue;
					}
				}
			}
			
			if (tagStart == -1) {
				int width = glyphWidths[c];
				int height = glyphHeights[c];
				int xOffset;
				if (xOffsets != null) xOffset = xOffsets[offsetIndex];
				else xOffset = 0;

				int yOffset;
				if (yOffsets != null) yOffset = yOffsets[offsetIndex];
				else yOffset = 0;

				offsetIndex++;

				if (c != 32) {
					if (alpha == 256) {
						// The this. prefix is needed because the parameters named xOffsets and
						// yOffsets hide the glyph offset fields.
						if (shadowColor != -1) drawGlyph(c, x + this.xOffsets[c] + 1 + xOffset, y + this.yOffsets[c] + 1 + yOffset, width, height, shadowColor, true);
						drawGlyph(c, x + this.xOffsets[c] + xOffset, y + this.yOffsets[c] + yOffset, width, height, textColor, false);
					} else {
						if (shadowColor != -1) drawGlyphAlpha(c, x + this.xOffsets[c] + 1 + xOffset, y + this.yOffsets[c] + 1 + yOffset, width, height, shadowColor, alpha, true);
						drawGlyphAlpha(c, x + this.xOffsets[c] + xOffset, y + this.yOffsets[c] + yOffset, width, height, textColor, alpha, false);
					}

				} else if (indent > 0) {
					indentRemainder += indent;
					x += indentRemainder >> 8;
					indentRemainder &= 0xff;
				}

				int advance = advances[c & 0xff];
				if (strikeColor != -1) GraphicsFrame.drawHorizontalLine(x, y + (int) (lineHeight * 0.7D), advance, strikeColor);
				if (underlineColor != -1) GraphicsFrame.drawHorizontalLine(x, y + lineHeight, advance, underlineColor);
				
				x += advance;
			}
		}
	}

	/**
	 * Numbers are read with Integer.valueOf, except colour, which uses NumberParser.parseColor.
	 * Parse errors and unknown tags leave the style unchanged. <br> here resets colours, alpha,
	 * decorations and indent to their defaults. The '='-prefixed forms are checked before their
	 * bare names.
	 */
	public void applyTag(String tag) {
		try {			
			if (tag.startsWith(tagColor)) textColor = NumberParser.parseColor(tag.substring(4));
			else if (tag.equals(tagColorEnd)) textColor = defaultTextColor;
			else if (tag.startsWith(tagAlpha)) alpha = Integer.valueOf(tag.substring(6));
			else if (tag.equals(tagAlphaEnd)) alpha = defaultAlpha;
			else if (tag.startsWith(tagStrikeColor)) strikeColor = Integer.valueOf(tag.substring(4));
			else if (tag.equals(tagStrike)) strikeColor = 8388608;
			else if (tag.equals(tagStrikeEnd)) strikeColor = -1;
			else if (tag.startsWith(tagUnderlineColor)) underlineColor = Integer.valueOf(tag.substring(9));
			else if (tag.equals(tagUnderline)) underlineColor = 0;
			else if (tag.equals(tagUnderlineEnd)) underlineColor = -1;
			else if (tag.startsWith(tagShadowOffset)) shadowColor = Integer.valueOf(tag.substring(5));
			else if (tag.equals(tagShadow)) shadowColor = 0;
			else if (tag.equals(tagShadowEnd)) shadowColor = defaultShadowColor;
			else if (tag.equals(tagBreak)) resetPen(defaultTextColor, defaultShadowColor, defaultAlpha);
		} catch (Exception exception) {
		}
	}

	/**
	 * Called by the plain draw entry points; sets current and default values together and clears
	 * strike, underline and justification. The style is static, so it carries over to every font
	 * until the next reset.
	 */
	public void setStyle(int color, int shadow) {
		strikeColor = -1;
		underlineColor = -1;
		defaultShadowColor = shadowColor = shadow;
		defaultTextColor = textColor = color;
		defaultAlpha = alpha = 256;
		indentRemainder = indent = 0;
	}

	/**
	 * Note the order: shadow comes first. Unlike setStyle it leaves strikeColor, underlineColor
	 * and indent as they were.
	 */
	public void setColors(int shadow, int color, int defaultAlpha) {
		defaultShadowColor = shadowColor = shadow;
		defaultTextColor = textColor = color;
		SpriteFont.defaultAlpha = alpha = defaultAlpha;
	}

	/**
	 * Gives the same widths drawTagged advances by. Entities count their glyph, an image counts
	 * its sprite width, and all other tags add nothing, <clan=> included. Justification spacing
	 * and an unclosed trailing tag aren't counted.
	 */
	public int measureWidth(String text) {
		if (text == null) return 0;
		
		int x = 0, tagStart = -1, len = text.length();
		for (int i = 0; i < len; i++) {
			int c = text.charAt(i) & 0xff;
			if (c == 60) tagStart = i;
			else if (c == 62 && tagStart != -1) {
				String tag = text.substring(tagStart + 1, i);
				tagStart = -1;
				if (tag.equals(tagLt)) c = 60;
				else if (tag.equals(tagGt)) c = 62;
				else if (tag.equals(tagNbsp)) c = 160;
				else if (tag.equals(tagShy)) c = 173;
				else if (tag.equals(tagTimes)) c = 215;
				else if (tag.equals(tagEuro)) c = 128;
				else if (tag.equals(tagCopy)) c = 169;
				else {
					if (tag.equals(tagReg)) c = 174;
					else {
						if (tag.startsWith(tagImage)) {
							try {
								int imageId = NumberParser.parseInt(tag.substring(4));
								Sprite image = images[imageId];
								x += image.width;
							} catch (Exception exception) {
							}
						}

						continue;
					}
				}
			}
			if (tagStart == -1) x += advances[c & 0xff];
		}

		return x;
	}

	public void drawCenteredWithColor(String text, int x, int y, int color, int shadow, int alpha) {
		if (text != null) {
			setColors(shadow, color, alpha);
			drawTagged(text, x - measureWidth(text) / 2, y);
		}
	}

	/**
	 * Mixes colour into the masked pixels at alpha/256. Red and blue are scaled together under
	 * 0xff00ff and green separately under 0xff00, then shifted right by 8. For example, 0xFF0000
	 * at alpha 128 becomes 0x7F0000. Each destination pixel is scaled by 256-alpha and the scaled
	 * colour is added. Rows and columns count up from negative values to zero.
	 */
	public static void blendPixels(int[] pixels, byte[] mask, int color, int srcIndex, int dstIndex, int w, int h, int dstSkip, int srcSkip, int alpha) {
		color = ((color & 0xff00ff) * alpha & 0xff00ff00) + ((color & 0xff00) * alpha & 0xff0000) >> 8;
		alpha = 256 - alpha;

		for (int row = -h; row < 0; row++) {
			for (int col = -w; col < 0; col++) {
				if (mask[srcIndex++] != 0) {
					int alphaPixel = pixels[dstIndex];
					pixels[dstIndex++] = (((alphaPixel & 0xff00ff) * alpha & 0xff00ff00) + ((alphaPixel & 0xff00) * alpha & 0xff0000) >> 8) + color;
				} else dstIndex++;
			}

			dstIndex += dstSkip;
			srcIndex += srcSkip;
		}
	}

	/**
	 * When the external renderer is active and directDraw is off, the glyph goes to ClientConfig's
	 * renderer and the code below is skipped.
	 */
	public void drawGlyphAlpha(int glyphIndex, int x, int y, int width, int height, int color, int alphaValue, boolean isShadow) {

    		// Let the active renderer draw the glyph instead
    			if (ClientConfig.useRenderer && !directDraw) {
        			ClientConfig.getInstance().renderGlyph(
                			glyphPixels[glyphIndex], x, y, width, height,
                			color, (char) glyphIndex, this, true, GraphicsFrame.drawTarget
        			);
        		return;
    	}

		// The buffer is row-major with GraphicsFrame.width pixels per row. dstSkip moves from the
		// end of one drawn row to the start of the next.
		int dstIndex = x + y * GraphicsFrame.width;
		int dstSkip = GraphicsFrame.width - width;
		int srcSkip = 0;
		int srcIndex = 0;

		// Clip vertically
		if (y < GraphicsFrame.clipTop) {
    			// Skips the clipped rows in both the mask and the buffer.
    			int clip = GraphicsFrame.clipTop - y;
    			height -= clip;
    			y = GraphicsFrame.clipTop;
    			srcIndex += clip * width;
    			dstIndex += clip * GraphicsFrame.width;
		}

		// Bottom clipping only shortens the row count; the start positions stay the same.
		if (y + height > GraphicsFrame.clipBottom) {
    			height -= (y + height - GraphicsFrame.clipBottom);
		}

		// Clip horizontally
		if (x < GraphicsFrame.clipLeft) {
    			// Each clipped column also goes into both skips, because rows now cover fewer
    			// columns. An 8-wide glyph at x=-3 with clipLeft 0 draws 5 columns with srcSkip 3,
    			// so each row still uses 8 mask bytes.
    			int clip = GraphicsFrame.clipLeft - x;
    			width -= clip;
    			x = GraphicsFrame.clipLeft;
    			srcIndex += clip;
    			dstIndex += clip;
    			srcSkip += clip;
    			dstSkip += clip;
		}

		if (x + width > GraphicsFrame.clipRight) {
   			 int clip = (x + width) - GraphicsFrame.clipRight;
    			width -= clip;
    			srcSkip += clip;
    			dstSkip += clip;
		}

		// Render the glyph with alpha blending
		if (width > 0 && height > 0) {
    			blendPixels(
        			GraphicsFrame.pixels,
        			glyphPixels[glyphIndex],
        			color,
        			srcIndex, 
        			dstIndex,
        			width,
        			height,
        			dstSkip,
        			srcSkip,
        			alphaValue
    			);
		}
	}

	/**
	 * Writes the opaque colour wherever the mask byte is nonzero. Each row is unrolled in groups
	 * of four, then the rest: w=7 gives one group of four plus three single pixels.
	 */
	public static void fillPixels(int[] pixels, byte[] mask, int color, int srcIndex, int dstIndex, int w, int h, int dstSkip, int srcSkip) {
		int quads = -(w >> 2), rest = -(w & 3);

		for (int row = -h; row < 0; row++) {
			for (int col = quads; col < 0; col++) {
				if (mask[srcIndex++] != 0) pixels[dstIndex++] = color;
				else dstIndex++;
				if (mask[srcIndex++] != 0) pixels[dstIndex++] = color;
				else dstIndex++;
				if (mask[srcIndex++] != 0) pixels[dstIndex++] = color;
				else dstIndex++;
				if (mask[srcIndex++] != 0) pixels[dstIndex++] = color;
				else dstIndex++;
			}

			for (int col = rest; col < 0; col++) {
				if (mask[srcIndex++] != 0) pixels[dstIndex++] = color;
				else dstIndex++;
			}

			dstIndex += dstSkip;
			srcIndex += srcSkip;
		}
	}

	/**
	 * Clips to the clip rectangle the same way drawGlyphAlpha does, then fills at full opacity.
	 */
	public void drawGlyph(int glyphIndex, int x, int y, int w, int h, int color, boolean isShadow) {

    		// Let the active renderer draw the glyph instead
    			if (ClientConfig.useRenderer && !directDraw) {
        			ClientConfig.getInstance().renderGlyph(
                			glyphPixels[glyphIndex], x, y, w, h,
                			color, (char) glyphIndex, this, true, GraphicsFrame.drawTarget
        			);
        		return;
    	}

		int dstIndex = x + y * GraphicsFrame.width;
		int dstSkip = GraphicsFrame.width - w;
		int srcSkip = 0;
		int srcIndex = 0;
		if (y < GraphicsFrame.clipTop) {
			int clip = GraphicsFrame.clipTop - y;
			h -= clip;
			y = GraphicsFrame.clipTop;
			srcIndex += clip * w;
			dstIndex += clip * GraphicsFrame.width;
		}
		if (y + h > GraphicsFrame.clipBottom) h -= y + h - GraphicsFrame.clipBottom;
		if (x < GraphicsFrame.clipLeft) {
			int clip = GraphicsFrame.clipLeft - x;
			w -= clip;
			x = GraphicsFrame.clipLeft;
			srcIndex += clip;
			dstIndex += clip;
			srcSkip += clip;
			dstSkip += clip;
		}
		
		if (x + w > GraphicsFrame.clipRight) {
			int clip = x + w - GraphicsFrame.clipRight;
			w -= clip;
			srcSkip += clip;
			dstSkip += clip;
		}
		if (w > 0 && h > 0) fillPixels(GraphicsFrame.pixels, glyphPixels[glyphIndex], color, srcIndex, dstIndex, w, h, dstSkip, srcSkip);
	}

	/**
	 * Wraps text into a box and draws it line by line, returning the line count. The pen is reset
	 * once, so tags carry their style across line breaks.
	 */
	public int drawWrappedText(String text, int x, int y, int width, int height, int color, int shadow, int defaultAlpha, int hAlign, int vAlign, int lineSpacing) {
		if (text == null) return 0;

		resetPen(color, shadow, defaultAlpha);

		// A spacing of 0 means use lineHeight.
		if (lineSpacing == 0) lineSpacing = lineHeight;

		int widthLimit[] = { width };
		// A box too short for two lines drops the width limit, so only <br> splits the text.
		if (height < ascent + descent + lineSpacing && height < lineSpacing + lineSpacing) widthLimit = null;

		int lines = splitLines(text, widthLimit, lineBuffer);

		// vAlign is 0 for top, 1 for middle, 2 for bottom, and any other value spreads the lines;
		// a single line asked to spread is centred instead.
		if (vAlign == 3 && lines == 1) vAlign = 1;

		int lineY;
		if (vAlign == 0) lineY = y + ascent;
		else if (vAlign == 1) lineY = y + ascent + (height - ascent - descent - (lines - 1) * lineSpacing) / 2;
		else if (vAlign == 2) lineY = y + height - descent - (lines - 1) * lineSpacing;
		else {
			int spaceBetweenLines = (height - ascent - descent - (lines - 1) * lineSpacing) / (lines + 1);
			if (spaceBetweenLines < 0) spaceBetweenLines = 0;
			
			lineY = y + ascent + spaceBetweenLines;
			lineSpacing += spaceBetweenLines;
		}

		for (int i = 0; i < lines; i++) {
			// hAlign is 0 for left, 1 for centre, 2 for right; any other value justifies every
			// line but the last.
			if (hAlign == 0) drawTagged(lineBuffer[i], x, lineY);
			else if (hAlign == 1) drawTagged(lineBuffer[i], x + (width - measureWidth(lineBuffer[i])) / 2, lineY);
			else if (hAlign == 2) drawTagged(lineBuffer[i], (x + width) - measureWidth(lineBuffer[i]), lineY);
			else {
				if (i == lines - 1) drawTagged(lineBuffer[i], x, lineY);
				else {
					justifyLine(lineBuffer[i], width);
					drawTagged(lineBuffer[i], x, lineY);
					// Cleared after each justified line so the next line starts without extra
					// spacing.
					indent = 0;
				}
			}
			lineY += lineSpacing;
		}

		return lines;
	}

	/**
	 * Counts the spaces outside tags and spreads the leftover width over them. Width 100, measured
	 * 88 and 8 spaces gives (12<<8)/8 = 384, which is 1.5 pixels per space. With no spaces indent
	 * is left unchanged, and an overlong line gives a negative value that drawing ignores.
	 */
	private final void justifyLine(String text, int width) {
		int spaceCount = 0, textLen = text.length();
		boolean inTag = false;
		for (int i = 0; i < textLen; i++) {
			char c = text.charAt(i);
			
			if (c == '<') inTag = true;
			else if (c == '>') inTag = false;
			else if (!inTag && c == ' ') spaceCount++;
		}

		// Extra width per space in 1/256 pixel units
		if (spaceCount > 0) indent = ((width - measureWidth(text)) << 8) / spaceCount;
	}
	
	/**
	 * Fills the private lineBuffer, so only the line count reaches the caller.
	 */
	public int wrapLines(String text, int width) {
		return splitLines(text, new int[] { width }, lineBuffer);
	}

	/**
	 * Copies the text into lineBuilder with tags kept verbatim, and cuts lines as substrings of it
	 * starting at lineStart. lineX tracks the pixel width; the width limit for line n is
	 * widthLimit[n], with the last entry used for any later lines. The lines array must hold every
	 * line produced.
	 */
	public final int splitLines(String text, int widthLimit[], String lines[]) {
		if (text == null) return 0;
		
		lineBuilder.setLength(0);
		int lineX = 0, lineStart = 0, lastBreakIdx = -1, lastBreakX = 0, chunkLen = 0, lineCount = 0, tagStart = -1, textLen = text.length();
	
		for (int i = 0; i < textLen; i++) {
			char c = text.charAt(i);
			if (c == '<') tagStart = i;
			else if (c == '>' && tagStart != -1) {
				String tag = text.substring(tagStart + 1, i);
				tagStart = -1;
				lineBuilder.append('<');
				lineBuilder.append(tag);
				lineBuilder.append('>');

				// A forced break keeps the <br> text at the end of the finished line, so drawing
				// it also resets the pen.
				if (tag.equals("br")) {
					lines[lineCount++] = lineBuilder.toString().substring(lineStart, lineBuilder.length());
					lineStart = lineBuilder.length();
					lineX = 0;
					lastBreakIdx = -1;

				} else if (tag.equals("lt")) lineX += charWidth(60);
				else if (tag.equals("gt")) lineX += charWidth(62);
				else if (tag.equals("nbsp")) lineX += charWidth(160);
				else if (tag.equals("shy")) lineX += charWidth(173);
				else if (tag.equals("times")) lineX += charWidth(215);
				else if (tag.equals("euro")) lineX += charWidth(128);
				else if (tag.equals("copy")) lineX += charWidth(169);
				else if (tag.equals("reg")) lineX += charWidth(174);
				else if (tag.startsWith("img=")) {
					try {
						int imageId = NumberParser.parseInt(tag.substring(4));
						Sprite image = images[imageId];
						lineX += image.width;
					} catch (Exception exception) {
					}
				}

				// Setting c to 0 marks the tag as consumed, so it isn't appended or measured
				// again.
				c = 0;
			}

			if (tagStart == -1) {
				if (c != 0) {
					lineBuilder.append(c);
					lineX += charWidth(c);
				} if (c == ' ') {
					lastBreakIdx = lineBuilder.length();
					lastBreakX = lineX;
					chunkLen = 1;
				}
				
				// Breaks only where there is a candidate, so a single word wider than the limit
				// overflows. With limit 20, letters 6 wide and space 4, "ab cd" reaches 22 at 'c'.
				// The line "ab" is cut, and the next line starts after the space with lineX 6.
				if (widthLimit != null && lineX > widthLimit[lineCount < widthLimit.length ? lineCount : widthLimit.length - 1] && lastBreakIdx >= 0) {
					lines[lineCount++] = lineBuilder.toString().substring(lineStart, lastBreakIdx - chunkLen);
					lineStart = lastBreakIdx;
					lastBreakIdx = -1;
					lineX -= lastBreakX;
				}

				// A hyphen becomes a break point only after the overflow check, with chunkLen 0,
				// so it stays at the end of its line.
				if (c == '-') {
					lastBreakIdx = lineBuilder.length();
					lastBreakX = lineX;
					chunkLen = 0;
				}
			}
		}

		// Emits any text after the last break; an empty tail adds no line.
		if (lineBuilder.length() > lineStart) lines[lineCount++] = lineBuilder.toString().substring(lineStart, lineBuilder.length());

		return lineCount;
	}

	/**
	 * Turns literal angle brackets into <lt> and <gt> so the drawing routines show them instead of
	 * parsing them as tags. Each replacement adds three characters, which sizes the buffer
	 * exactly; null returns null.
	 */
	public static String escapeHtml(String text) {
		if (text == null) return null;
		
		int len = text.length(), escapedLen = 0;
		
		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			if (c == '<' || c == '>') escapedLen += 3;
		}

		StringBuffer result = new StringBuffer(len + escapedLen);

		for (int i = 0; i < len; i++) {
			char c = text.charAt(i);
			if (c == '<') result.append("<lt>");
			else if (c == '>') result.append("<gt>");
			else result.append(c);
		}

		return result.toString();
	}

	/**
	 * Reads glyph masks from fontName.dat and metrics from index.dat. The first unsigned short of
	 * the font file, plus 4, is the metrics start. A count byte then skips 3*(n-1) bytes when
	 * positive, and 256 records follow in code order.
	 */
	public SpriteFont(boolean useAltSpace, String fontName, Archive cacheIndex) {
		instanceSerial = instanceCount++;
		glyphPixels = new byte[256][];
		glyphWidths = new int[256];
		glyphHeights = new int[256];
		xOffsets = new int[256];
		yOffsets = new int[256];
		advances = new int[256];

		DataReader fontReader = new DataReader(cacheIndex.getFile(fontName + ".dat"));
		DataReader indexReader = new DataReader(cacheIndex.getFile("index.dat"));
		indexReader.position = fontReader.readUnsignedShort() + 4;
		
		int firstCharacter = indexReader.readUnsignedByte();
		if (firstCharacter > 0) indexReader.position += 3 * (firstCharacter - 1);
		
		for (int i = 0; i < 256; i++) {
			xOffsets[i] = indexReader.readUnsignedByte();
			yOffsets[i] = indexReader.readUnsignedByte();

			int width = glyphWidths[i] = indexReader.readUnsignedShort();
			int height = glyphHeights[i] = indexReader.readUnsignedShort();
			// Orientation 0 stores the mask row by row, and 1 stores it column by column, which is
			// reordered into rows here. Any other value leaves the mask all zero and reads no
			// pixel bytes.
			int orientation = indexReader.readUnsignedByte();

			int size = width * height;
			glyphPixels[i] = new byte[size];

			if (orientation == 0) for (int j = 0; j < size; j++) glyphPixels[i][j] = fontReader.readByte();
			else if (orientation == 1) {
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) glyphPixels[i][x + y * width] = fontReader.readByte();
				}
			}
			if (height > lineHeight && i < 128) lineHeight = height;

			// Each glyph starts with one pixel of padding on both sides, so the advance is
			// width+2.
			xOffsets[i] = 1;
			advances[i] = width + 2;

			// Drop a spacing pixel on each side whose edge column is mostly empty
			int blackPixelScore = 0;
			// Adds up the leftmost column from row height/7 down. If the sum is no more than
			// height/7 (height 14: rows 2..13, threshold 2), the left padding is dropped. The
			// rightmost column is tested the same way below.
			for (int y = height / 7; y < height; y++) blackPixelScore += glyphPixels[i][y * width];
			if (blackPixelScore <= height / 7) {
				advances[i]--;
				xOffsets[i] = 0;
			}
			blackPixelScore = 0;
			for (int y = height / 7; y < height; y++) blackPixelScore += glyphPixels[i][(width - 1) + y * width];
			if (blackPixelScore <= height / 7) advances[i]--;
		}

		// The space advance is copied from 'I' (73) or 'i' (105).
		if (useAltSpace) advances[32] = advances[73];
		else advances[32] = advances[105];

		// minOffset is the highest glyph top among non-empty glyphs, and maxOffset is the lowest
		// glyph bottom. With lineHeight 12, minOffset 2 and maxOffset 15, ascent is 10 and descent
		// is 3.
		int minOffset = Integer.MAX_VALUE, maxOffset = Integer.MIN_VALUE;
		
		for (int i = 0; i < 256; i++) {
			if (yOffsets[i] < minOffset && glyphHeights[i] != 0) minOffset = yOffsets[i];
			if (yOffsets[i] + glyphHeights[i] > maxOffset) maxOffset = yOffsets[i] + glyphHeights[i];
		}

		ascent = lineHeight - minOffset;
		descent = maxOffset - lineHeight;
	}
}
