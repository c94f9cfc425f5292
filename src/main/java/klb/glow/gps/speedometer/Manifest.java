/*
 * Exposes a single permission name as a string constant for code.
 */
package klb.glow.gps.speedometer;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String MAPS_RECEIVE = "gps.coordinates.software.permission.MAPS_RECEIVE";
    }
}
