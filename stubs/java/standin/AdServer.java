// Stand-in for the ad servers of the four ad SDKs (ad services): a runner puts ads in under a
// source ("tt", "ks", "gdt", "adx") and a code id; each SDK's load call hands them out in order,
// or null when none is left (no fill).
package standin;

import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.kwad.sdk.api.KsDrawAd;
import com.lannevel.adx.sdk.LiquidDrawVideoAd;
import com.qq.e.ads.nativ.NativeUnifiedADData;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public final class AdServer {
    private static final Map<String, Queue<Object>> ads = new HashMap<>();

    public static synchronized void put(String source, String codeId, Object ad) {
        ads.computeIfAbsent(source + "/" + codeId, key -> new ArrayDeque<>()).add(ad);
    }

    private static synchronized Object next(String source, String codeId) {
        Queue<Object> queue = ads.get(source + "/" + codeId);
        return queue == null ? null : queue.poll();
    }

    public static TTDrawFeedAd loadTTDrawFeedAd(String codeId) {
        return (TTDrawFeedAd) next("tt", codeId);
    }

    public static KsDrawAd loadKsDrawAd(String codeId) {
        return (KsDrawAd) next("ks", codeId);
    }

    public static NativeUnifiedADData loadGdtAdData(String codeId) {
        return (NativeUnifiedADData) next("gdt", codeId);
    }

    public static LiquidDrawVideoAd loadLiquidDrawVideoAd(String codeId) {
        return (LiquidDrawVideoAd) next("adx", codeId);
    }
}
