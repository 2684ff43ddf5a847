package com.elsarix.extension.firebase.performance;

public final class R
{
    private R() {}

    public static final class string
    {
        private string() {}

        public static final int performance_extensionid = 0x7f1200be;
    }
}
