package app.device;

/**
 * Holds OsData, the device facts OsDataValue carries.
 */
final class AdManager {

    abstract static class OsData {
        abstract String getOsRelease();

        abstract String getOsCodeName();

        abstract boolean isRooted();
    }
}
