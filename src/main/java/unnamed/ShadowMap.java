/*
 * Renders scene depth from the shadow projection into a square depth texture attached to a
 * framebuffer object. It then loads texture unit 1's matrix with bias × projection × modelview, so
 * later passes can look up shadow depths. The constructor and resize create the GL objects through
 * release and createFramebuffer, and render recreates them when the requested size changes.
 * release zeroes the ids, so it can run repeatedly. Every method needs a current GL context.
 */
package unnamed;

import com.solvonex.client.Client;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.ARBFramebufferObject;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.util.glu.GLU;

public final class ShadowMap implements ShadowRenderer {

	private boolean needsRebuild;

	// the size of the FBO depth buffer
	private int size;

	// the bias matrix for texture coordinates.
	private FloatBuffer biasMatrix;

	private final FloatBuffer modelMatrix;
	private final FloatBuffer projectionMatrix;

	private int framebufferId;
	private int depthTextureId;

	public ShadowMap(int size) {
		needsRebuild = false;

		this.size = 2048;

		// glLoadMatrix reads 16 floats column-major, so this scales by 0.5 and then moves by 0.5,
		// mapping clip coordinates -1..1 to texture coordinates 0..1.
		biasMatrix = MatrixUtil.toFloatBuffer(0.5f, 0, 0, 0, 0, 0.5f, 0, 0, 0, 0, 0.5f, 0, 0.5f, 0.5f, 0.5f, 1.0f);

		modelMatrix = BufferUtils.createFloatBuffer(16);
		projectionMatrix = BufferUtils.createFloatBuffer(16);
		framebufferId = 0;
		depthTextureId = 0;

		resize(size);
	}

	public void resize(int size) {
		// the bias matrix for texture coordinates.
		biasMatrix = MatrixUtil.toFloatBuffer(0.5f, 0, 0, 0, 0, 0.5f, 0, 0, 0, 0, 0.5f, 0, 0.5f, 0.5f, 0.5f, 1.0f);

		needsRebuild = false;

		// switch texture target
		GL13.glActiveTexture(GL13.GL_TEXTURE1);
		GL11.glEnable(GL11.GL_TEXTURE_2D);

		this.size = size;

		// Frees the previous framebuffer and texture before new ones overwrite their ids.
		release();
		createFramebuffer();

		GL13.glActiveTexture(GL13.GL_TEXTURE0);
	}

	public int getSize() {
		return size;
	}

	@Override
	public void release() {
		// delete framebuffer
		if (framebufferId != 0) {
			ARBFramebufferObject.glDeleteFramebuffers(framebufferId);
			framebufferId = 0;
		}

		// delete textures
		if (depthTextureId != 0) {
			GL11.glDeleteTextures(depthTextureId);
			depthTextureId = 0;
		}
	}

	private void createFramebuffer() {
		int maxWidth = GL11.glGetInteger(ARBFramebufferObject.GL_MAX_RENDERBUFFER_SIZE);
		maxWidth /= 4;
		int maxHeight = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
		maxHeight /= 4;
		// E.g. limits 16384 and 8192 give quarters 4096 and 2048, so a request of 4096 becomes
		// 2048; size can therefore end up smaller than requested.
		if (size > maxHeight || size > maxWidth) {
			if (maxWidth < maxHeight) {
				size = maxWidth;
			} else {
				size = maxHeight;
			}
		}

		// Create and set up the FBO for the depth Attachment
		framebufferId = ARBFramebufferObject.glGenFramebuffers();
		ARBFramebufferObject.glBindFramebuffer(ARBFramebufferObject.GL_FRAMEBUFFER, framebufferId);

		// Init Depth Textures for shadow mapping

		// create a new texture
		depthTextureId = GL11.glGenTextures();

		RenderEngine.bindTexture(depthTextureId);

		// setup some parameters for the shadow map
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, GL11.GL_LINEAR);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, GL11.GL_LINEAR);

		FloatBuffer depthBuffer = null;
		// The null buffer only allocates depth storage of size × size; nothing is uploaded.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_DEPTH_COMPONENT, size, size, 0, GL11.GL_DEPTH_COMPONENT,
				GL11.GL_FLOAT, depthBuffer);

		ARBFramebufferObject.glFramebufferTexture2D(ARBFramebufferObject.GL_FRAMEBUFFER,
				ARBFramebufferObject.GL_DEPTH_ATTACHMENT, GL11.GL_TEXTURE_2D, depthTextureId, 0);

		// Disable writes to the color buffer as this is only a depth pass
		GL11.glDrawBuffer(GL11.GL_NONE);
		GL11.glReadBuffer(GL11.GL_NONE);

		// Check FBO creation was successful
		int fboStatus = ARBFramebufferObject.glCheckFramebufferStatus(ARBFramebufferObject.GL_FRAMEBUFFER);

		if (fboStatus != ARBFramebufferObject.GL_FRAMEBUFFER_COMPLETE) {
			// Only reports the problem; the ids stay set, so render still draws into this
			// framebuffer.
			int error = GL11.glGetError();
			System.err.println("Framebuffer error: " + GLU.gluErrorString(error));
		}
		ARBFramebufferObject.glBindFramebuffer(ARBFramebufferObject.GL_FRAMEBUFFER, 0);

	}

	@Override
	public void render(boolean dynamic, int size) {
		// Compares against the possibly clamped this.size.
		if (size != this.size) {
			resize(size);
		}
		if (framebufferId == 0 || depthTextureId == 0 || Client.scene == null) {
			return;
		}

		// Must run before the two reads below, which capture the light's matrices that this call
		// sets.
		SceneRenderer.setupShadowProjection(true, true);

		GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, projectionMatrix);
		GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, modelMatrix);

		ARBFramebufferObject.glBindFramebuffer(ARBFramebufferObject.GL_FRAMEBUFFER, framebufferId);

		GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
		// Set before glPushAttrib, so glPopAttrib keeps this shadow viewport; restoreViewport
		// below is what puts the screen viewport back.
		GL11.glViewport(0, 0, this.size, this.size);

		if (!Client.glErrorChecksDisabled) {
			RenderEngine.getInstance().checkGlError("[ShadowMapper]: glBindFramebuffer(" + framebufferId + ")");
		}

		// all attributes
		GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);

		GL11.glShadeModel(GL11.GL_FLAT);
		// Only depth is written in this pass.
		GL11.glColorMask(false, false, false, false);

		// cull the back faces
		GL11.glCullFace(GL11.GL_BACK);

		// activate the polygon offset
		GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
		// Moves drawn depths back slightly so surfaces do not shadow themselves when compared with
		// their own stored depth.
		GL11.glPolygonOffset(2.5f, 0.0f);

		SceneRenderer.renderShadowScene(dynamic);

		if (!Client.glErrorChecksDisabled) {
			RenderEngine.getInstance().checkGlError("[ShadowMapper]: renderShadowScene(" + this.size + ")");
		}

		// switch texture target
		GL13.glActiveTexture(GL13.GL_TEXTURE1);

		RenderEngine.bindTexture(depthTextureId);

		// Texture matrix contents are not attributes, so this matrix for unit 1 survives
		// glPopAttrib and is left for later passes.
		GL11.glMatrixMode(GL11.GL_TEXTURE);

		// modify given matrix with bias matrix correction
		GL11.glLoadMatrix(biasMatrix);
		GL11.glMultMatrix(projectionMatrix);
		GL11.glMultMatrix(modelMatrix);

		// revert back to old texture target
		GL13.glActiveTexture(GL13.GL_TEXTURE0);

		// revert back to old attribute bits
		GL11.glPopAttrib();

		ARBFramebufferObject.glBindFramebuffer(ARBFramebufferObject.GL_FRAMEBUFFER, 0);

		RenderEngine.getInstance().restoreViewport();

		if (!Client.glErrorChecksDisabled) {
			RenderEngine.getInstance().checkGlError("[ShadowMapper]: error");
		}
	}

	@Override
	public void clear() {
		// Clears the depth texture without rendering, e.g. to empty the shadows.
		ARBFramebufferObject.glBindFramebuffer(ARBFramebufferObject.GL_FRAMEBUFFER, framebufferId);
		GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
		ARBFramebufferObject.glBindFramebuffer(ARBFramebufferObject.GL_FRAMEBUFFER, 0);
	}
}
