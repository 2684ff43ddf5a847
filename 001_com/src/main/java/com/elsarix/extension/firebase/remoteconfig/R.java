package com.elsarix.extension.firebase.remoteconfig;

public final class R
{
    private R() {}

    public static final class string
    {
        private string() {}

        public static final int remoteconfig_extensionid = 0x7f1200c8;
    }
}
