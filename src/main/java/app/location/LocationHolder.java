package app.location;

/**
 * Stands in for appcompat's TwilightManager.TwilightState (not public).
 */
public final class LocationHolder {
}
