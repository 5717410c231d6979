package com.galdetia.dracarys_android.account;

import java.security.Permission;

/**
 * Test JVM guard, installed for every test by surefire's argLine (-Djava.security.manager=this class): the app's
 * CrashHandler (started by MyApp) ends the process with System.exit once a crash log is uploaded, which under
 * tests would end the whole test JVM. An exit called from CrashHandler throws SecurityException instead; every
 * other permission and exit is allowed.
 */
public final class CrashExitGuard extends SecurityManager {
    @Override
    public void checkPermission(Permission perm) {
    }

    @Override
    public void checkPermission(Permission perm, Object context) {
    }

    @Override
    public void checkExit(int status) {
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            if (e.getClassName().equals("com.galdetia.commonlib.crash.CrashHandler")) {
                throw new SecurityException("System.exit(" + status + ") from CrashHandler under test");
            }
        }
    }
}
