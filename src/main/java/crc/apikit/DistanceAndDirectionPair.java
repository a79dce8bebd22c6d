package crc.apikit;

/**
 * A distance in metres with a bearing in degrees (0 to 360).
 */
public class DistanceAndDirectionPair {
    public final double distance;
    public final double direction;

    public DistanceAndDirectionPair(double distance, double direction) {
        this.distance = distance;
        this.direction = direction;
    }
}
