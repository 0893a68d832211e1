package unnamed;

/*
    Lighting settings of a model, with or without emissive, shininess, opacity and bloom values.
 */
public final class LightingConfig {
    public final float ambientR, ambientG, ambientB;

    public final float diffuseR, diffuseG, diffuseB;

    public final float specularR, specularG, specularB;

    public final int vertexCount;

    public final int faceCount, pointCount, alphaFlag, uvCount;

    // Extended light settings
    public final float emissiveR, emissiveG, emissiveB;

    public final float shininess;

    public final float opacity;

    public final float bloom;

    /**
     * True only when the extended constructor built this config.
     */
    public final boolean hasLighting;

    /**
     * Links to another config. Null ends the chain.
     */
    public LightingConfig next = null;

    // Without extended lighting settings
    public LightingConfig(int vc, float aR, float aG, float aB, float dR, float dG, float dB, float sR, float sG, float sB,
                          int fc, int pc, int afl, int uv) {
        // keep specular values just below the given ones
        sR -= 0.00001f;
        sG -= 0.00001f;
        sB -= 0.00001f;
        this.vertexCount = vc;
        this.ambientR = aR;
        this.ambientG = aG;
        this.ambientB = aB;
        this.diffuseR = dR;
        this.diffuseG = dG;
        this.diffuseB = dB;
        // Stored already lowered, so a given 1.0 becomes about 0.99999.
        this.specularR = sR;
        this.specularG = sG;
        this.specularB = sB;
        this.faceCount = fc;
        this.pointCount = pc;
        this.alphaFlag = afl;
        this.uvCount = uv;
        // Lighting
        this.emissiveR = 0;
        this.emissiveG = 0;
        this.emissiveB = 0;
        this.shininess = 0;
        this.opacity = 0;
        this.bloom = 0;
        this.hasLighting = false;
    }

    // With extended lighting settings
    public LightingConfig(int vc, float aR, float aG, float aB, float dR, float dG, float dB, float sR, float sG, float sB,
                          int fc, int pc, int afl, int uv, float eR, float eG, float eB, float shininess, float opacity, float bloom) {
        // keep specular values just below the given ones
        sR -= 0.00001f;
        sG -= 0.00001f;
        sB -= 0.00001f;
        // For a small nonzero vertex value, any count below 50 sets all three counts to 65535
        if ((fc < 50 ||  pc < 50 || afl < 50) && vc < 50 && vc != 0) {
            fc = pc = afl = 65535;
        }

        this.vertexCount = vc;
        this.ambientR = aR;
        this.ambientG = aG;
        this.ambientB = aB;
        this.diffuseR = dR;
        this.diffuseG = dG;
        this.diffuseB = dB;
        this.specularR = sR;
        this.specularG = sG;
        this.specularB = sB;
        this.faceCount = fc;
        this.pointCount = pc;
        this.alphaFlag = afl;
        this.uvCount = uv;

        // Lighting
        this.emissiveR = eR;
        this.emissiveG = eG;
        this.emissiveB = eB;
        this.shininess = shininess;
        this.opacity = opacity;
        this.bloom = bloom;
        this.hasLighting = true;
    }
}
