package com.snail.snailutilsdk;

public final class R {
}
