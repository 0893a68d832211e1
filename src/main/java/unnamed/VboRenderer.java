/*
 * Draws the scene's cached models and 2D sprite batches with legacy fixed-function OpenGL, keeping
 * its bookkeeping in static fields. setupGlState is the per-pass entry point. For the world pass
 * it may first run a shadow pass, then calls renderAllVbos, which sets projection and camera
 * through setPerspective, setupProjection and applyModelView and walks the ModelCache maps through
 * renderCollection into renderVbo. For the other pass it also draws the texture-atlas batches
 * through renderAtlases and renderLayer. boundTexture and texCoordArrayOn mirror the GL texture
 * binding and texture-coordinate array state so unneeded state changes are skipped, and drawn
 * lists are usually cleared afterwards, so ModelCache has to be refilled before the next draw.
 */
package unnamed;

import com.solvonex.client.Client;

import it.unimi.dsi.fastutil.longs.LongList;
import it.unimi.dsi.fastutil.objects.ObjectCollection;
import it.unimi.dsi.fastutil.objects.ObjectList;

import java.nio.FloatBuffer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL15;

public final class VboRenderer {

    /**
     * Projection scale times two, written by setupProjection each time a projection is built; e.g.
     * a projection scale of 256 in a 334-pixel-high viewport gives 512.
     */
    public static int zoomSize = 0;
    public static boolean enabled = false;

    /**
     * Tracks whether GL_TEXTURE_COORD_ARRAY is enabled, so renderVbo only toggles that client
     * state when it must change; renderAllVbos disables it and resets this flag at the end of each
     * walk.
     */
    private static boolean texCoordArrayOn = false;
    public static float viewScale = 1.0F;
    /**
     * Starts at 1.0E-5 and is raised to 1.0E-4 each time setupGlState runs the world pass.
     */
    public static float depthEpsilon = 1.0E-5F;

    /**
     * Converts the client's angle units to degrees: 0.17578125 is 360/2048, so 2048 units make one
     * full turn and 512 units give 90 degrees.
     */
    private static final float ANGLE_SCALE = 0.17578125f;
    public static float lastViewScale = 0.0F;
    /**
     * When set, the next setupGlState call releases both picking programs, clears the flag and
     * marks the shadow and picking passes ready again.
     */
    public static boolean pendingReset = false;

    /**
     * Four-float colour and light buffers filled by initBuffers, each flipped so it reads from
     * position zero.
     */
    private static FloatBuffer diffuseColor;
    private static FloatBuffer lightPosition;
    private static FloatBuffer specularColor;
    private static FloatBuffer ambientColor;
    /**
     * Program handle released by releasePickingProgram; zero means none is held.
     */
    private static int pendingProgram = 0;
    /**
     * Created lazily in setupGlState for shadowed world passes and set back to null when shadows
     * are turned off; whether it is null also changes the alpha reference, the camera placement
     * and the per-model camera path.
     */
    private static ShadowRenderer shadowRenderer = null;
    /**
     * Smoothed overhead-camera position, moved towards the player a bounded step at a time by
     * updateOffset.
     */
    private static int lastOffsetX = 0;
    private static int lastOffsetY = 0;
    /**
     * True once the smoothed offset has reached its target; while true, clampOffset ignores target
     * drifts of up to 1024 units.
     */
    private static boolean offsetSettled = false;
    /**
     * Last texture id handed to ClientConfig.bindTexture by this class; zero means no texture, and
     * comparisons with it skip repeated unbinds.
     */
    private static int boundTexture = 0;
    /**
     * Linked picking program created by initPickingShader; zero means it is not built yet.
     */
    private static int pickingProgramId = 0;
    private static int scissorHeight = 0;

    /**
     * Draws each atlas with its matching batch list; the two lists are paired by index, so they
     * must be in the same order and the entry list must be at least as long as the atlas list.
     */
    private static void renderAtlases(TextureAtlasList atlasList) {
        List layers = atlasList.getAtlases();
        List entryLists = atlasList.getEntryLists();
        int count = layers.size();

        for (int i = 0; i < count; ++i) {
            RenderLayer layer = (RenderLayer) layers.get(i);
            List entries = (List) entryLists.get(i);
            renderLayer(layer, entries, false);
        }

    }

    /**
     * Draws each batch as one textured quad of the layer's texture, scaled by
     * ClientConfig.renderScale, and clears the batch list at the end so each batch is drawn once.
     * With clampToExtent set, the sampled texture window is limited to extent texels while the
     * quad keeps the batch's full size: e.g. width 300, extent 256 and a 512 texture give u1 = u0
     * + 0.5 but a quad 300 * scale wide.
     */
    private static void renderLayer(RenderLayer layer, List batches, boolean clampToExtent) {
        float scale = ClientConfig.renderScale;
        float textureSize = layer.getTextureSize();
        float extent = layer.getExtent();
        int count = batches.size();

        for (int i = 0; i < count; ++i) {
            RenderBatch batch = (RenderBatch) batches.get(i);
            ClipRect clip = batch.getClipRect();
            // A batch with a clip rectangle is scissored; the scissor bit is pushed here and
            // popped after the quad so later batches are not clipped.
            if (clip != null) {
                GL11.glPushAttrib(GL11.GL_SCISSOR_BIT);
                GL11.glEnable(GL11.GL_SCISSOR_TEST);
                GL11.glScissor(clip.x, clip.y, clip.width, clip.height);
                if (!Client.glErrorChecksDisabled) {
                    ClientConfig.getRenderContext().logError("error in renderScene2(" + clip.x + ":" + clip.y + ":" + clip.width + ":" + clip.height + ")");
                }
            }

            int textureId = layer.getTextureId();
            ClientConfig.bindTexture(textureId);
            ClientConfig.setBlendMode(batch.getBlendSrc(), batch.getBlendDst());
            GL11.glBegin(GL11.GL_QUADS);
            boolean rotated = false;
            float rotation = 0.0F;
            float x = batch.getX();
            float y = batch.getY();
            float width = batch.getWidth();
            float height = batch.getHeight();
            float depth = batch.getDepth();
            if (clampToExtent) {
                if (width >= extent) {
                    width = extent;
                }

                if (height >= extent) {
                    height = extent;
                }
            }

            // Texture coordinates are the batch's pixel source rectangle divided by the square
            // texture size, e.g. u0 of 64 in a 256 texture gives 0.25.
            float u0 = batch.getU0() / textureSize;
            float v0 = batch.getV0() / textureSize;
            float u1 = u0 + width / textureSize;
            float v1 = v0 + height / textureSize;
            // Width and height are restored after the UV step so only the sampled area, not the
            // drawn size, is clamped.
            if (clampToExtent) {
                width = batch.getWidth();
                height = batch.getHeight();
            }

            // glRotatef may not be called between glBegin and glEnd, so the open quad batch is
            // ended, the matrix is set to a rotation of the given degrees around the quad's scaled
            // centre, and a new batch is begun.
            if (batch.getRotation() != 0.0F) {
                rotation = batch.getRotation();
                GL11.glEnd();
                GL11.glLoadIdentity();
                float centerX = x * scale + width * scale / 2.0F;
                float centerY = y * scale + height * scale / 2.0F;
                GL11.glTranslatef(centerX, centerY, 0.0F);
                GL11.glRotatef(rotation, 0.0F, 0.0F, 1.0F);
                GL11.glTranslatef(-centerX, -centerY, 0.0F);
                GL11.glBegin(GL11.GL_QUADS);
                rotated = true;
            }

            // Corners go top-left, top-right, bottom-right, bottom-left in scaled screen units,
            // all at the batch's depth.
            GL11.glTexCoord2f(u0, v0);
            GL11.glVertex3f(x * scale, y * scale, depth);
            GL11.glTexCoord2f(u1, v0);
            GL11.glVertex3f(width * scale + x * scale, y * scale, depth);
            GL11.glTexCoord2f(u1, v1);
            GL11.glVertex3f(width * scale + x * scale, height * scale + y * scale, depth);
            GL11.glTexCoord2f(u0, v1);
            GL11.glVertex3f(x * scale, height * scale + y * scale, depth);
            // After a rotated quad the modelview is reset to identity so the rotation does not
            // carry into the next batch; a fresh glBegin is opened so the glEnd below still has a
            // matching begin.
            if (rotated) {
                GL11.glEnd();
                GL11.glLoadIdentity();
                GL11.glBegin(GL11.GL_QUADS);
                rotated = true;
            }

            GL11.glEnd();
            if (clip != null) {
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
                GL11.glPopAttrib();
            }
        }

        batches.clear();
    }

    /**
     * The light position has w = 0, which fixed-function OpenGL treats as a directional light,
     * here along the Y axis; diffuse, specular and ambient are all full white.
     */
    private static void initBuffers() {
        diffuseColor = BufferUtils.createFloatBuffer(4);
        diffuseColor.put(1.0F).put(1.0F).put(1.0F).put(1.0F).flip();
        float scale = ClientConfig.renderScale;
        float lightX = 0.0F;
        float lightY = -10.0F;
        float lightZ = 0.0F;
        lightPosition = BufferUtils.createFloatBuffer(4);
        lightPosition.put(lightX).put(lightY).put(lightZ).put(0.0F).flip();
        specularColor = BufferUtils.createFloatBuffer(4);
        specularColor.put(1.0F).put(1.0F).put(1.0F).put(1.0F).flip();
        ambientColor = BufferUtils.createFloatBuffer(4);
        ambientColor.put(1.0F).put(1.0F).put(1.0F).put(1.0F).flip();
    }

    /**
     * Runs a perspective, overhead walk of the model lists.
     */
    public static void renderFrame(boolean clearAfter) {
        renderAllVbos(true, true, clearAfter);

    }

    public static void setupDefaultState() {
        setupGlState(true);

    }

    private static boolean isPickingEnabled() {
        return false;
    }

    /**
     * Deletes the program in pendingProgram, if any, and resets PickingShader state; with nothing
     * held it does nothing.
     */
    private static void releasePickingProgram() {
        if (pendingProgram != 0) {
            PickingShader.deleteProgram(pendingProgram);
            PickingShader.reset();
            pendingProgram = 0;
        }
    }

    /**
     * Sets up GL state and draws one pass. worldPass true draws the 3D scene with a normal depth
     * range. False draws the second pass, which turns fog off while drawing, reverses the depth
     * range when the overlay is on, clears depth and then draws the 2D atlas batches. Fog is
     * re-enabled at the end of that second pass, so if fogEnabled does not change in between, fog
     * ends as it started.
     */
    public static void setupGlState(boolean worldPass) {
        if (worldPass) {
            viewScale = 1.0F;
            depthEpsilon = 1.0E-4F;
            lastViewScale = viewScale;
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            GL11.glDepthRange(0.0D, 1.0D);
        } else {
            GL11.glEnable(GL11.GL_TEXTURE_2D);
            GL11.glEnable(GL11.GL_BLEND);
            GL11.glEnable(GL11.GL_DEPTH_TEST);
            if (ClientConfig.getRenderContext().fogEnabled) {
                GL11.glDisable(GL11.GL_FOG);
            }

            if (ClientConfig.overlayEnabled) {
                // A reversed range maps near to 1 and far to 0, flipping the depth order for this
                // pass.
                GL11.glDepthRange(1.0D, 0.0D);
            }
        }

        // The reset is consumed before any drawing, so no picking program from before it is used
        // in this pass.
        if (pendingReset) {
            releasePickingProgram();
            releasePickingShader();
            pendingReset = false;
            ClientConfig.shadowPassReady = true;
            ClientConfig.pickingPassReady = true;
        }

        // With VBO rendering off no models are drawn, but the projection and the 2D pass below
        // still run.
        if (Client.vboRenderingEnabled) {
            // Shadows need both ready flags. The renderer type is chosen only on creation, so a
            // change to useLargeShadowMap takes effect only after the renderer is released and
            // recreated.
            if (worldPass && ClientConfig.shadowPassReady) {
                if (Client.shadowsEnabled && ClientConfig.pickingPassReady) {
                    if (shadowRenderer == null) {
                        if (ClientConfig.useLargeShadowMap) {
                            shadowRenderer = new ShadowMap(Client.shadowQuality);
                        } else {
                            shadowRenderer = new ShadowMapper(Client.shadowQuality);
                        }
                    }

                    // The shadow pass runs first, then the render context state is reset and the
                    // scene is drawn while the shadow renderer still exists, which sets the alpha
                    // reference to 0 in renderAllVbos; only then is the shadow renderer cleared.
                    shadowRenderer.render(false, Client.shadowQuality);
                    isPickingEnabled();
                    ClientConfig.getRenderContext().resetState();
                    renderAllVbos(worldPass, false, true);
                    shadowRenderer.clear();
                } else {
                    isPickingEnabled();
                    ClientConfig.getRenderContext().resetState();
                    renderAllVbos(worldPass, false, true);
                }

                PickingShader.unbind();
            } else {
                // Leaving the shadowed path in a world pass frees the shadow renderer on texture
                // unit 1 and switches back to unit 0 so later texture binds hit the default unit.
                if (worldPass) {
                    if (shadowRenderer != null) {
                        GL13.glActiveTexture(GL13.GL_TEXTURE1);
                        shadowRenderer.release();
                        shadowRenderer = null;
                        GL13.glActiveTexture(GL13.GL_TEXTURE0);
                    }

                    releasePickingProgram();
                }

                renderAllVbos(worldPass, false, true);
            }
        }

        // For the world pass the projection is rebuilt after drawing and the model-view reset; for
        // the other pass setPerspective only does its error check.
        setPerspective(worldPass, false);
        GL11.glLoadIdentity();
        ClientConfig.resetScene();
        if (!worldPass) {
            // The depth buffer is cleared so the 2D batches are not hidden by the 3D scene.
            GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
            if (ClientConfig.overlayEnabled) {
                // The alpha test keeps any pixel with non-zero alpha; the buckets are drawn small,
                // medium, large, then the sprite atlas with its pending queue, clamped to the
                // atlas extent.
                GL11.glAlphaFunc(GL11.GL_GREATER, 0.0F);
                renderAtlases(ModelCache.smallBucket);
                renderAtlases(ModelCache.mediumBucket);
                renderAtlases(ModelCache.largeBucket);
                renderLayer(ModelCache.spriteAtlas, ModelCache.pendingQueue, true);
            }

            if (ClientConfig.getRenderContext().fogEnabled) {
                GL11.glEnable(GL11.GL_FOG);
            }
        }

        if (!Client.glErrorChecksDisabled) {
            ClientConfig.getRenderContext().logError("error in renderScene(" + worldPass + ")");
        }

    }

    /**
     * Returns the far clip distance for the current zoom level and camera zoom. The level picks a
     * base in steps of ten (levels up to 30 give 4.0, above 200 keep 6.0), outside a game the base
     * is 5.25, and then 2 * (1100 - cameraZoom) / 1100 is subtracted. E.g. level 45 gives 5.05 and
     * cameraZoom 600 takes off about 0.91, leaving about 4.14; a cameraZoom above 1100 makes the
     * distance grow.
     */
    public static float getCameraDistance() {
        float distance = 6.0F;
        if (TerrainData.zoomLevel <= 30) {
            distance = 4.0F;
        } else if (TerrainData.zoomLevel <= 40) {
            distance = 4.35F;
        } else if (TerrainData.zoomLevel <= 50) {
            distance = 5.05F;
        } else if (TerrainData.zoomLevel <= 60) {
            distance = 5.65F;
        } else if (TerrainData.zoomLevel <= 70) {
            distance = 5.95F;
        } else if (TerrainData.zoomLevel <= 80) {
            distance = 6.8F;
        } else if (TerrainData.zoomLevel <= 90) {
            distance = 7.05F;
        } else if (TerrainData.zoomLevel <= 100) {
            distance = 7.8F;
        } else if (TerrainData.zoomLevel <= 110) {
            distance = 8.15F;
        } else if (TerrainData.zoomLevel <= 120) {
            distance = 8.55F;
        } else if (TerrainData.zoomLevel <= 200) {
            distance = 15.0F;
        }

        if (!Client.inGame) {
            distance = 5.25F;
        }

        float maxZoom = 1100.0F;
        float zoomDelta = maxZoom - Client.cameraZoom;
        float zoomFactor = 2.0F;
        distance -= zoomDelta / maxZoom * zoomFactor;
        return distance;
    }

    /**
     * Builds a frustum on the current matrix and sets the viewport. In fixed mode in game the view
     * is a 512 by 334 area at (4, 4); otherwise it is the whole window. Heights above 334 narrow
     * the field of view: extraHeight is clamped to 0..100 and lowers fovScale from 256 to 163,
     * e.g. height 434 gives fovScale 163, projectionScale 434 * 163 / 334 = 211 in integer maths,
     * and zoomSize 422.
     */
    public static void setupProjection(boolean overhead) {
        int shadowMapSize = shadowRenderer == null ? 0 : 1024;
        int viewportX = 0;
        int viewportY = 0;
        int viewportWidth = ClientConfig.getWindowWidth();
        int viewportHeight = ClientConfig.getWindowHeight();
        float frustumScale = 200.0F;
        if (Client.isFixedMode() && Client.inGame) {
            viewportX = 4;
            viewportY = 4;
            viewportWidth = 512;
            viewportHeight = 334;
        }

        int centerX = viewportX + viewportWidth / 2;
        int centerY = viewportY + viewportHeight / 2;
        int extraHeight = viewportHeight - 334;
        if (extraHeight < 0) {
            extraHeight = 0;
        } else if (extraHeight > 100) {
            extraHeight = 100;
        }

        int fovScale = 256 + -93 * extraHeight / 100;
        int projectionScale = viewportHeight * fovScale / 334;
        zoomSize = projectionScale * 512 >> 8;
        // Edges are measured in pixels from the viewport centre and converted to view units by 256
        // / projectionScale; in fixed mode left is (4 - 260) * 256 / 256 = -256 times renderScale.
        float left = (viewportX - centerX) * 256.0F / projectionScale * ClientConfig.renderScale;
        float right = (viewportX + viewportWidth - centerX) * 256.0F / projectionScale * ClientConfig.renderScale;
        float top = (viewportY - centerY) * 256.0F / projectionScale * ClientConfig.renderScale;
        float bottom = (viewportY + viewportHeight - centerY) * 256.0F / projectionScale * ClientConfig.renderScale;
        // preciseDepth takes precedence over overhead when choosing the near plane, and the
        // frustum uses twice this value.
        float near = 0.05F;
        if (ColorTable.preciseDepth) {
            near = 0.005F;
        } else if (overhead) {
            near = 0.35F;
        }

        float far = getCameraDistance();
        if (overhead) {
            far += 25.0F;
        }

        // Top and bottom are negated and swapped so screen y grows downwards while GL y grows
        // upwards.
        GL11.glFrustum(left * ClientConfig.renderScale * frustumScale, right * ClientConfig.renderScale * frustumScale,
                -bottom * ClientConfig.renderScale * frustumScale, -top * ClientConfig.renderScale * frustumScale, 2.0F * near, far);
        // GL viewports start at the bottom-left, so the top-left y is turned into windowHeight -
        // viewportY - viewportHeight.
        GL11.glViewport(viewportX, ClientConfig.getWindowHeight() - viewportY - viewportHeight, viewportWidth, viewportHeight);
    }

    /**
     * Moves the smoothed offset one clamped step towards the target on each call, and once both
     * axes match the target marks it settled.
     */
    private static void updateOffset(int targetX, int targetY) {
        if (lastOffsetX == targetX && lastOffsetY == targetY) {
            if (!offsetSettled) {
                offsetSettled = true;
            }
        } else {
            lastOffsetX += clampOffset(targetX - lastOffsetX);
            lastOffsetY += clampOffset(targetY - lastOffsetY);
        }

    }

    // Limits how far the overhead offset moves per frame; large jumps are applied at once.
    private static int clampOffset(int delta) {
        // maxStep is 8 * frameDelta clamped to 1..6, e.g. frameDelta 0.5 gives 4. Deltas beyond
        // ±2048 pass through whole; within ±1024 of a settled target they give 0, so small drift
        // does not move the view; otherwise the offset is marked unsettled and moves by at most
        // maxStep, e.g. a delta of 1500 returns 4.
        int settleRange = 1024;
        int maxStep = (int) (8.0D * Client.frameDelta);
        if (maxStep < 1) {
            maxStep = 1;
        } else if (maxStep > 6) {
            maxStep = 6;
        }

        int snapRange = 2048;
        if (delta <= snapRange && delta >= -snapRange) {
            if (delta <= settleRange && delta >= -settleRange && offsetSettled) {
                return 0;
            } else {
                offsetSettled = false;
                if (delta > maxStep) {
                    return maxStep;
                } else {
                    return delta < -maxStep ? -maxStep : delta;
                }
            }
        } else {
            return delta;
        }
    }

    /**
     * Multiplies the current matrix by the camera transform. The normal camera flips about X, then
     * applies pitch and yaw, the render scale and the negated camera position; the overhead camera
     * uses fixed angles and follows the smoothed player position.
     */
    public static void applyModelView(boolean overhead) {
        float scale = ClientConfig.renderScale;
        if (!overhead) {
            GL11.glRotatef(180.0F, 1.0F, 0.0F, 0.0F);
            GL11.glRotatef(Client.cameraPitch * ANGLE_SCALE, 1.0F, 0.0F, 0.0F);
            GL11.glRotatef(Client.cameraYaw * ANGLE_SCALE, 0.0F, 1.0F, 0.0F);
            GL11.glScalef(scale, scale, scale);
            GL11.glTranslatef(-Client.cameraX, -Client.cameraY, -Client.cameraZ);
        } else {
            GL11.glRotatef(206.36719F, 1.0F, 0.0F, 0.0F);
            GL11.glRotatef(-43.945312F, 0.0F, 1.0F, 0.0F);
            GL11.glScalef(scale, scale, scale);
            int step = 1;
            // A non-zero override base replaces the client base; the overhead view is placed 5500
            // units short of the smoothed position on both axes and at height 6750.
            int baseX = Client.overrideBaseX != 0 ? Client.overrideBaseX : Client.baseX;
            int baseY = Client.overrideBaseY != 0 ? Client.overrideBaseY : Client.baseY;
            int targetX = (Client.localPlayer.x + baseX) / 1 * 1;
            int targetY = (Client.localPlayer.y + baseY) / 1 * 1;
            updateOffset(targetX, targetY);
            int originX = lastOffsetX - 5500;
            int originY = lastOffsetY - 5500;
            int cameraHeight = 6750;
            GL11.glTranslatef(-originX, cameraHeight, -originY);
        }

    }

    /**
     * With perspective set, loads a fresh projection and builds the frustum. Unless the per-model
     * camera is on without shadows, it folds the camera into the projection matrix, then resets
     * the model-view to identity; when the camera is left out here, renderVbo applies it to each
     * model instead.
     */
    public static void setPerspective(boolean perspective, boolean overhead) {
        if (perspective) {
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glLoadIdentity();
            setupProjection(overhead);
            if (!Client.perModelCamera || !perspective || shadowRenderer != null) {
                applyModelView(overhead);
            }

            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glLoadIdentity();
        }

        if (!Client.glErrorChecksDisabled) {
            ClientConfig.getRenderContext().logError("[VBORenderer:] setPerspective(" + perspective + ", " + overhead + ")");
        }

    }

    /**
     * Appends a translate and scale that map the rectangle (x, y, width, height) inside the
     * viewport {x, y, width, height} to the whole viewport. A non-positive width or height returns
     * without change, which also avoids dividing by zero. E.g. a viewport of 0,0,800,600 and a 400
     * by 300 rectangle at the origin give translate (2, 2) and scale (2, 2).
     */
    private static void applyViewportTransform(float x, float y, float width, float height, int[] viewport) {
        if (width <= 0.0F || height <= 0.0F) {
            return;
        }

        float offsetX = (float) viewport[2] - 2.0F * (x - (float) viewport[0]);
        float offsetY = (float) viewport[3] - 2.0F * (y - (float) viewport[1]);
        float translateX = offsetX / width;
        float translateY = offsetY / height;
        float scaleX = (float) viewport[2] / width;
        float scaleY = (float) viewport[3] / height;
        GL11.glTranslatef(translateX, translateY, 0.0F);
        GL11.glScalef(scaleX, scaleY, 1.0F);
    }

    /**
     * Draws the cached model lists for one pass, stamping every drawn model with the same
     * frameTime. The texture cache is reset first so renderVbo starts from an unbound state;
     * afterwards the client arrays are disabled and the array buffer is unbound.
     */
    public static void renderAllVbos(boolean perspective, boolean overhead, boolean clearAfter) {
        boundTexture = 0;
        ClientConfig.bindTexture(0);
        long frameTime = System.currentTimeMillis();
        setPerspective(perspective, overhead);
        float alphaRef = 0.0F;
        // Without shadows, pixels with alpha up to 0.3 are discarded; with a shadow renderer only
        // fully transparent ones are.
        if (shadowRenderer == null) {
            alphaRef = 0.3F;
        }

        GL11.glAlphaFunc(GL11.GL_GREATER, alphaRef);
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        // Overhead draws use vertex positions only, so the colour array stays off there.
        if (!overhead) {
            GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        }

        if (overhead) {
            // The overlay map is always cleared after being drawn, whatever clearAfter says; the
            // record map is drawn as a textured pass.
            renderCollection(ModelCache.overlayMap.values(), perspective, false, frameTime, clearAfter, overhead);
            ModelCache.overlayMap.clear();
            renderCollection(ModelCache.recordMap.values(), perspective, true, frameTime, clearAfter, overhead);
        } else {
            if (perspective) {
                renderCollection(ModelCache.recordMap.values(), perspective, true, frameTime, clearAfter, overhead);
            }

            // Off the overhead path clearAfter is forced on, so the flat lists and, at the end,
            // all layers are always cleared.
            clearAfter = true;
            renderCollection(ModelCache.flatMap.values(), perspective, false, frameTime, clearAfter, overhead);
            boolean alphaPasses = !overhead;
            if (alphaPasses) {
                // Flat-shaded models are drawn twice: first only pixels with alpha above 0.95 with
                // the lists kept, then pixels below 0.95 with the lists cleared, so mostly opaque
                // parts are drawn before translucent ones. Pixels with alpha exactly 0.95 pass
                // neither test.
                float alphaCutoff = 0.95F;
                GL11.glAlphaFunc(GL11.GL_GREATER, alphaCutoff);
                renderCollection(ModelCache.flatShadedMap.values(), perspective, false, frameTime, false, overhead);
                GL11.glAlphaFunc(GL11.GL_LESS, alphaCutoff);
                renderCollection(ModelCache.flatShadedMap.values(), perspective, false, frameTime, clearAfter, overhead);
                GL11.glAlphaFunc(GL11.GL_GREATER, alphaRef);
            } else {
                renderCollection(ModelCache.flatShadedMap.values(), perspective, false, frameTime, clearAfter, overhead);
            }
        }

        if (!overhead) {
            GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
        }

        GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, 0);
        // The texture-coordinate array may still be on from the last segmented draw in renderVbo.
        if (texCoordArrayOn) {
            GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
            texCoordArrayOn = false;
        }

        if (clearAfter) {
            clearAllLayers();
        }

        if (!Client.glErrorChecksDisabled) {
            ClientConfig.getRenderContext().logError("error in renderAllVBOs(" + perspective + ", " + overhead + ", " + clearAfter + ")");
        }

    }

    /**
     * Clears the three model maps, then calls ModelCache.tick and flushQueue; the overlay map is
     * not cleared here.
     */
    public static void clearAllLayers() {
        ModelCache.recordMap.clear();
        ModelCache.flatMap.clear();
        ModelCache.flatShadedMap.clear();
        ModelCache.tick();
        ModelCache.flushQueue();

    }

    /**
     * Compiles and links the picking program on first use and binds it on every call. Returns
     * false, leaving nothing bound, when either shader fails to compile, and those shaders are
     * compiled again on the next call.
     */
    private static boolean initPickingShader() {
        if (pickingProgramId == 0) {
            int vertexShader = PickingShader.compile("picking.vert");
            int fragmentShader = PickingShader.compile("picking.frag");
            if (vertexShader != 0 && fragmentShader != 0) {
                pickingProgramId = PickingShader.link(vertexShader, fragmentShader);
            } else {
                return false;
            }
        }

        PickingShader.bind(pickingProgramId);
        return true;
    }

    /**
     * Deletes the linked picking program, if any, so the next initPickingShader call builds it
     * anew.
     */
    private static void releasePickingShader() {
        if (pickingProgramId != 0) {
            PickingShader.deleteProgram(pickingProgramId);
            PickingShader.reset();
            pickingProgramId = 0;
        }

    }

    /**
     * Draws every entity in each map entry's list through renderEntity with perspective on. If
     * clearLists is set, each list is emptied after it is drawn while the map entries stay.
     */
    private static void renderEntrySets(Set entrySet, boolean clearLists, boolean overhead) {
        Iterator entries = entrySet.iterator();

        while (entries.hasNext()) {
            Map.Entry entry = (Map.Entry) entries.next();
            List entities = (List) entry.getValue();
            Iterator entityIterator = entities.iterator();

            while (entityIterator.hasNext()) {
                RenderEntity entity = (RenderEntity) entityIterator.next();
                renderEntity(entity, true, overhead);
            }

            if (clearLists) {
                entities.clear();
            }
        }

    }

    /**
     * Draws one model as untextured triangles from its vertex buffer alone, placed by the entity's
     * position, yaw and pitch. Models with no vertex handle or no triangles are skipped.
     */
    public static void renderEntity(RenderEntity entity, boolean perspective, boolean overhead) {
        CachedModel model = entity.getModel();
        int vertexBuffer = model.getVertexHandle();
        if (vertexBuffer != 0 && model.vertexCount > 0) {
            float x = entity.getX();
            float z = entity.getZ();
            float y = entity.getY();
            float rotationY = entity.getRotationY() * ANGLE_SCALE;
            float rotationX = entity.getRotationX() * ANGLE_SCALE;
            // Any texture is unbound first so the untextured draw does not sample the last bound
            // texture.
            if (boundTexture != 0) {
                boundTexture = 0;
                ClientConfig.bindTexture(0);
            }

            GL11.glLoadIdentity();
            GL11.glTranslatef(x, y, z);
            GL11.glRotatef(rotationY, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(rotationX, 1.0F, 0.0F, 0.0F);
            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
            GL11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0L);
            // vertexCount counts triangles, so three vertices are drawn per count.
            GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, model.vertexCount * 3);

            GL11.glPopName();
        }
    }

    /**
     * Walks every list in the collection, draws the entities that pass the filter, and then
     * optionally clears the collection itself.
     */
    private static void renderCollection(ObjectCollection lists, boolean perspective, boolean textured, long frameTime, boolean clearAfter, boolean overhead) {
        Iterator iterator = lists.iterator();

        while (iterator.hasNext()) {
            ObjectList entities = (ObjectList) iterator.next();
            int count = entities.size();

            for (int i = 0; i < count; ++i) {
                RenderEntity entity = (RenderEntity) entities.get(i);
                // A textured pass needs a UV buffer; hidden, invisible or culled models are
                // skipped, and models with alpha are drawn only on the overhead path.
                if ((!textured || entity.getModel().getUvHandle() != 0) && !entity.getModel().hidden && entity.getModel().visible && !entity.getModel().culled && (!entity.getModel().hasAlpha || overhead)) {
                    renderVbo(entity, perspective, textured, frameTime, overhead);
                }
            }
        }

        if (clearAfter) {
            lists.clear();
        }

    }

    private static void markBatch(int batch) {
    }

    /**
     * Draws one entity's model from its vertex, colour and optional UV buffers. The model-view is
     * rebuilt from identity each time. It adds the camera when the per-model camera is on without
     * shadows, then the render scale off the perspective path, then position, optional scale, yaw
     * and pitch.
     */
    public static void renderVbo(RenderEntity entity, boolean perspective, boolean textured, long frameTime, boolean overhead) {
        CachedModel model = entity.getModel();

        // The timestamp is set before the empty check, so even models with no triangles count as
        // used this frame.
        model.lastUpdate = frameTime;
        int vertexCount = model.vertexCount * 3;
        if (vertexCount <= 0) {
            return;
        }

        int vertexBuffer = model.getVertexHandle();
        int colorBuffer = model.getColorHandle();
        int texCoordBuffer = model.getUvHandle();
        // Both the vertex and colour handles must be positive; otherwise the handles are printed
        // to stderr and nothing is drawn.
        if (vertexBuffer > 0 && colorBuffer > 0) {
            float x = entity.getX();
            float z = entity.getZ();
            float y = entity.getY();
            float rotationY = entity.getRotationY() * ANGLE_SCALE;
            float rotationX = entity.getRotationX() * ANGLE_SCALE;
            GL11.glLoadIdentity();
            if (Client.perModelCamera && perspective && shadowRenderer == null) {
                applyModelView(overhead);
            }

            if (!perspective) {
                GL11.glScalef(ClientConfig.renderScale, ClientConfig.renderScale, ClientConfig.renderScale);
            }

            GL11.glTranslatef(x, y, z);
            // A zero X scale means no scale is set, and the Y and Z scales are then ignored too.
            if (entity.getScaleX() != 0.0F) {
                GL11.glScalef(entity.getScaleX(), entity.getScaleY(), entity.getScaleZ());
            }

            GL11.glRotatef(rotationY, 0.0F, 1.0F, 0.0F);
            GL11.glRotatef(rotationX, 1.0F, 0.0F, 0.0F);
            if (entity.getClipRect() != null) {
                GL11.glPushAttrib(GL11.GL_SCISSOR_BIT);
                GL11.glEnable(GL11.GL_SCISSOR_TEST);
                GL11.glScissor(entity.getClipRect().x, entity.getClipRect().y, entity.getClipRect().width, entity.getClipRect().height);
            }

            scissorHeight = 0;
            // The plain path is used for overhead mode 1 and for models without segments or a UV
            // buffer. It makes one draw of all vertices with no texture, and sets colours only off
            // the overhead path.
            if (overhead && Client.overheadRenderMode == 1 || model.getIndexList() == null || model.getIndexList().size() <= 0 || model.getUvHandle() == 0) {
                if (boundTexture != 0) {
                    boundTexture = 0;
                    ClientConfig.bindTexture(0);
                }
                if (texCoordArrayOn) {
                    texCoordArrayOn = false;
                    GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                }

                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
                GL11.glVertexPointer(3, GL11.GL_FLOAT, 0, 0L);
                if (!overhead) {
                    GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, colorBuffer);
                    GL11.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 0, 0L);
                }

                GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, vertexCount);
            } else {
                // Each segment packs a texture id and a vertex count; draw them one after another.
                int offset = 0;
                int totalVertices = vertexCount;
                LongList segments = model.getIndexList();

                // offset counts the vertices already drawn; each segment's pointers start that far
                // into the buffers, at 12 bytes per position, 4 per colour and 8 per UV pair. E.g.
                // a first segment of 10 triangles is 30 vertices, so the second starts at byte 360
                // of positions, 120 of colours and 240 of UVs, while glDrawArrays always starts at
                // 0.
                for (int i = 0; i < segments.size(); ++i) {
                    long segment = segments.getLong(i);
                    int textureId = BatchEncoder.decodeTextureId(segment);
                    vertexCount = BatchEncoder.decodeVertexCount(segment) * 3;
                    if (perspective && !model.needsTextureLoad) {
                    }

                    markBatch(0);
                    GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, vertexBuffer);
                    GL11.glVertexPointer(3, GL11.GL_FLOAT, 12, offset * 3 * 4);
                    GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, colorBuffer);
                    GL11.glColorPointer(4, GL11.GL_UNSIGNED_BYTE, 4, offset * 4);
                    // Segments with no texture id, or models without a UV buffer, draw untextured.
                    // When the texture still has to be loaded, ModelCache.loadTexture supplies the
                    // handle, and a zero result leaves the segment untextured with no UV pointer
                    // set.
                    if (texCoordBuffer != 0 && textureId > 0) {
                        if (!model.needsTextureLoad) {
                            if (textureId != boundTexture) {
                                boundTexture = textureId;
                            }

                            GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, texCoordBuffer);
                            GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 8, offset * 2 * 4);
                        } else {
                            boundTexture = ModelCache.loadTexture(textureId, textured);
                            if (boundTexture != 0) {
                                GL15.glBindBuffer(GL15.GL_ARRAY_BUFFER, texCoordBuffer);
                                GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 8, offset * 2 * 4);
                            }
                        }
                    } else if (boundTexture != 0) {
                        boundTexture = 0;
                    }

                    // The texture-coordinate client state follows boundTexture and is toggled only
                    // when it differs from the tracked flag.
                    if (boundTexture != 0 && !texCoordArrayOn) {
                        texCoordArrayOn = true;
                        GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                    } else if (boundTexture == 0 && texCoordArrayOn) {
                        texCoordArrayOn = false;
                        GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
                    }

                    // The texture is bound just before each segment's draw, and a zero id unbinds.
                    ClientConfig.bindTexture(boundTexture);
                    GL11.glDrawArrays(GL11.GL_TRIANGLES, 0, vertexCount);
                    offset += vertexCount;
                }
            }

            // The scissor is disabled and the attribute popped, matching the push above so that
            // clipping ends with this entity.
            if (entity.getClipRect() != null) {
                GL11.glDisable(GL11.GL_SCISSOR_TEST);
                GL11.glPopAttrib();
            }

            if (!Client.glErrorChecksDisabled) {
                ClientConfig.getRenderContext().logError("error in renderVBO(" + model.getX() + "," + model.getY() + ", " + model.getVertexHandle() + ", " + model.getColorHandle() + ")");
            }

        } else {
            System.err.println("[VBORenderer]: invalid handles: " + vertexBuffer + ", " + colorBuffer + ", " + texCoordBuffer + "");
        }
    }
}
