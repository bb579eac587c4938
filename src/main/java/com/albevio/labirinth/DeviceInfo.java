/*
 * Carries two flags fixed at construction: whether the device runs SDK 16 or higher and whether
 * permissions were granted; only getters expose them.
 */
package com.albevio.labirinth;

public class DeviceInfo {

    private boolean sdk16OrHigher;
    private boolean grantedPermissions;

    public DeviceInfo(boolean sdk16OrHigher, boolean grantedPermissions) {
        this.sdk16OrHigher = sdk16OrHigher;
        this.grantedPermissions = grantedPermissions;
    }

    public boolean isSdk16OrHigher() {
        return sdk16OrHigher;
    }

    public boolean hasGrantedPermissions() {
        return grantedPermissions;
    }
}
