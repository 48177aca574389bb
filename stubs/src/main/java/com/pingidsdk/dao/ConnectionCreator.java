// Stand-in for the mobile device emulator library, which can't be had here.
package com.pingidsdk.dao;

public interface ConnectionCreator {
}
