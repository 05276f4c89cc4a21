/*
 * Declares an abstract holder for the OS release, code name and rooted flag.
 */
package app.device;

/**
 * Holds OsData, the device facts OsDataValue carries.
 */
final class Device {

    abstract static class OsData {
        abstract String getOsRelease();

        abstract String getOsCodeName();

        abstract boolean isRooted();
    }
}
