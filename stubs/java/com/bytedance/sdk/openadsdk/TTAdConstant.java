// Stand-in for the tt ad SDK (an ad service): only what the draw ad code calls.
package com.bytedance.sdk.openadsdk;

public final class TTAdConstant {
    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}
