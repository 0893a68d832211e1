/*
 * Renders a depth-only shadow map into an offscreen framebuffer and sets up texture unit 1 to
 * project it onto the scene. resize rebuilds the framebuffer and depth texture at a new size,
 * clamped to a quarter of the GPU limits. render calls resize whenever the requested size differs
 * from the current one. It then draws depth using the projection set by
 * SceneRenderer.setupShadowProjection, and loads bias * projection * modelview into the texture
 * matrix for later lookups.
 */
package unnamed;

import com.solvonex.client.Client;

import java.nio.FloatBuffer;

import org.lwjgl.BufferUtils;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL13;
import org.lwjgl.opengl.GL30;
import org.lwjgl.util.glu.GLU;

public final class ShadowMapper implements ShadowRenderer {

	private boolean dirty;
	private int size;
	private FloatBuffer textureMatrix;
	private final FloatBuffer modelViewMatrix, projectionMatrix;
	private int framebuffer, depthTexture;

	public ShadowMapper(int size) {
		this.dirty = false;
		this.size = 2048;
		// Column-major bias matrix that maps clip coordinates from -1..1 to 0..1. For example, x =
		// -1 becomes -1 * 0.5 + 0.5 = 0.
		this.textureMatrix = MatrixUtil.toFloatBuffer(
				0.5F, 0F, 0F, 0F, 
				0F, 0.5F, 0F, 0F, 
				0F, 0F, 0.5F, 0F, 
				0.5F, 0.5F, 0.5F, 1F);
		this.modelViewMatrix = BufferUtils.createFloatBuffer(16);
		this.projectionMatrix = BufferUtils.createFloatBuffer(16);
		this.framebuffer = depthTexture = 0;
		this.resize(size);
	}

	public void resize(int size) {
		this.textureMatrix = MatrixUtil.toFloatBuffer(
				0.5F, 0F, 0F, 0F, 
				0F, 0.5F, 0F, 0F, 
				0F, 0F, 0.5F, 0F, 
				0.5F, 0.5F, 0.5F, 1F);
		this.dirty = false;
		// Unit 1 is made active so the depth texture bound in createFramebuffer sits on the unit
		// that render later uses. Unit 0 is restored afterwards.
		GL13.glActiveTexture(GL13.GL_TEXTURE1);
		GL11.glEnable(GL11.GL_TEXTURE_2D);
		this.size = size;
		// The old GL objects are deleted before new ones are created at the new size.
		this.release();
		this.createFramebuffer();
		GL13.glActiveTexture(GL13.GL_TEXTURE0);
	}

	public int getSize() {
		return size;
	}

	@Override
	public void release() {
		if (framebuffer != 0) {
			GL30.glDeleteFramebuffers(framebuffer);
			framebuffer = 0;
		}

		if (depthTexture != 0) {
			GL11.glDeleteTextures(depthTexture);
			depthTexture = 0;
		}
	}

	private void createFramebuffer() {
		// The shadow map may use at most a quarter of the supported renderbuffer/texture size
		int maxRenderbufferSize = GL11.glGetInteger(GL30.GL_MAX_RENDERBUFFER_SIZE);
		int maxTextureSize = GL11.glGetInteger(GL11.GL_MAX_TEXTURE_SIZE);
		maxRenderbufferSize /= 4;
		maxTextureSize /= 4;

		// For example, limits of 16384 give 4096, so a request of 8192 becomes 4096, the smaller
		// of the two quarters.
		if (size > maxTextureSize || size > maxRenderbufferSize) {
			if (maxRenderbufferSize < maxTextureSize) {
				size = maxRenderbufferSize;
			} else {
				size = maxTextureSize;
			}
		}
		framebuffer = GL30.glGenFramebuffers();

		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
		depthTexture = GL11.glGenTextures();

		RenderEngine.bindTexture(depthTexture);
		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MIN_FILTER, 
				GL11.GL_LINEAR);

		GL11.glTexParameteri(GL11.GL_TEXTURE_2D, GL11.GL_TEXTURE_MAG_FILTER, 
				GL11.GL_LINEAR);
		FloatBuffer data = null;
				
		// A null data buffer allocates depth storage without uploading any pixels.
		GL11.glTexImage2D(GL11.GL_TEXTURE_2D, 0, GL11.GL_DEPTH_COMPONENT, 
				size, size, 0, GL11.GL_DEPTH_COMPONENT,
				GL11.GL_FLOAT, data);

		GL30.glFramebufferTexture2D(GL30.GL_FRAMEBUFFER, GL30.GL_DEPTH_ATTACHMENT, 
				GL11.GL_TEXTURE_2D, depthTexture, 0);

		// No colour attachment exists, so the draw and read buffers are disabled for a depth-only
		// framebuffer.
		GL11.glDrawBuffer(GL11.GL_NONE);
		GL11.glReadBuffer(GL11.GL_NONE);
		int i = GL30.glCheckFramebufferStatus(GL30.GL_FRAMEBUFFER);
		if(i != GL30.GL_FRAMEBUFFER_COMPLETE) {
			System.err.println("Framebuffer error: " + GLU.gluErrorString(GL11.glGetError()));
		}
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
	}

	@Override
	public void render(boolean dynamic, int requestedSize) {
		if(requestedSize != size) {
			this.resize(requestedSize);
		}
		// Skipped when no framebuffer or texture exists, or when no scene is loaded.
		if (framebuffer == 0 || depthTexture == 0 || 
				Client.scene == null) {
			return;
		}

		SceneRenderer.setupShadowProjection(true, true);
		// The matrices are read back right after the shadow projection is set, so the same
		// transform can be reused for the texture lookup.
		GL11.glGetFloat(GL11.GL_PROJECTION_MATRIX, projectionMatrix);
		GL11.glGetFloat(GL11.GL_MODELVIEW_MATRIX, modelViewMatrix);


		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);

		GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
		GL11.glViewport(0, 0, size, size);
		
			if(!Client.glErrorChecksDisabled)RenderEngine.getInstance()
					.checkGlError(
					"[ShadowMapper]: glBindFramebuffer("
							+ framebuffer + ")");
		GL11.glPushAttrib(GL11.GL_ALL_ATTRIB_BITS);


		GL11.glShadeModel(GL11.GL_FLAT);
		// Only depth is written. The polygon offset pushes depths back to reduce self-shadowing
		// artefacts.
		GL11.glColorMask(false, false, false, false);
		GL11.glCullFace(GL11.GL_BACK);
		GL11.glEnable(GL11.GL_POLYGON_OFFSET_FILL);
		GL11.glPolygonOffset(2.5F, 0F);

		SceneRenderer.renderShadowScene(dynamic);
		
			if(!Client.glErrorChecksDisabled)RenderEngine.getInstance()
					.checkGlError("[ShadowMapper]: renderShadowScene(" + size + ")");
		GL13.glActiveTexture(GL13.GL_TEXTURE1);

		RenderEngine.bindTexture(depthTexture);

		// The texture matrix of unit 1 becomes bias * projection * modelview, which turns
		// coordinates into shadow-map texture coordinates and depth.
		GL11.glMatrixMode(GL11.GL_TEXTURE);
		GL11.glLoadMatrix(textureMatrix);
		GL11.glMultMatrix(projectionMatrix);
		GL11.glMultMatrix(modelViewMatrix);

		GL13.glActiveTexture(GL13.GL_TEXTURE0);

		// Popping restores the attributes pushed above before the default framebuffer and viewport
		// come back.
		GL11.glPopAttrib();
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
		RenderEngine.getInstance().restoreViewport();
		if(!Client.glErrorChecksDisabled)RenderEngine.getInstance().checkGlError("[ShadowMapper]: error");
	}

	@Override
	public void clear() {
		// Binds the shadow framebuffer only long enough to clear its depth.
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, framebuffer);
		GL11.glClear(GL11.GL_DEPTH_BUFFER_BIT);
		GL30.glBindFramebuffer(GL30.GL_FRAMEBUFFER, 0);
	}
}
