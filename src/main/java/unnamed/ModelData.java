/*
 * Holds one model's vertex, colour and texture index arrays plus its vertex positions, storing the
 * arrays the constructor receives without copying them.
 */
package unnamed;

public final class ModelData {

    public int[] texIndices;
    public float[][] vertexPositions;
    public int[] vertexIndices;
    public int[] colourIndices;

    public ModelData(int[] vertexIndices, int[] colourIndices, int[] texIndices, float[][] vertexPositions) {
        this.vertexPositions = vertexPositions;
        this.texIndices = texIndices;
        this.colourIndices = colourIndices;
        this.vertexIndices = vertexIndices;
    }
}
