/*
 * Robolectric tests of AdapterRegistry. Built-in adapter configurations are found by a short name
 * and kept once created, and a class that fails to link does not stop the others from loading.
 * Custom adapters are returned by the name they were registered under. Bidding tokens come from a
 * custom adapter of that name before the built-in one. Each test gets a fresh registry, so a
 * registration in one test cannot leak into another.
 */
package app.adapter.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.bytedance.msdk.adapter.config.ITTAdapterConfiguration;
import com.bytedance.msdk.api.v2.ad.custom.init.GMCustomAdapterConfiguration;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdapterRegistryTest {
    private static final String KLEVIN_CLASS = "com.bytedance.msdk.adapter.klevin.KlevinAdapterConfiguration";

    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, Object> info = Collections.<String, Object>singletonMap("app_id", "30008");
    private final AdapterRegistry registry = new AdapterRegistry();

    /**
     * A custom adapter whose token joins the name, package and app_id with colons and whose sdk
     * info is the name plus -sdk, so each assertion shows which adapter answered.
     */
    private static GMCustomAdapterConfiguration custom(final String name) {
        return new GMCustomAdapterConfiguration() {
            @Override public String getBiddingToken(Context context, Map<String, Object> info) {
                return name + ":" + context.getPackageName() + ":" + info.get("app_id");
            }
            @Override public String getSdkInfo(Context context, Map<String, Object> info) {
                return name + "-sdk";
            }
        };
    }

    @Test
    public void builtInAdapterIsLoadedOnceAndUnknownNamesGiveNull() {
        ITTAdapterConfiguration klevin = registry.getAdapterConfiguration("klevin");
        assertEquals(KLEVIN_CLASS, klevin.getClass().getName());
        // The same instance comes back on the second lookup, so the built-in adapter is created
        // once and then reused.
        assertSame(klevin, registry.getAdapterConfiguration("klevin"));
        assertNull(registry.getAdapterConfiguration("unknown"));
        // gdt has a configuration class on the test class path whose static initializer throws,
        // and the lookup must give null instead of passing the error on.
        assertNull(registry.getAdapterConfiguration("gdt"));
    }

    @Test
    public void allAdaptersLoadPastOneThatFailsToLink() {
        Map<String, ITTAdapterConfiguration> all = registry.getAdapterConfigurations();
        // Keys are fully qualified class names. The failing gdt class is left out, while the
        // loadable one is still present.
        assertEquals(Collections.singleton(KLEVIN_CLASS), all.keySet());
    }

    @Test
    public void customAdapterIsFoundByItsName() {
        GMCustomAdapterConfiguration mine = custom("mine");
        registry.registerCustomAdapter("mine", mine);
        assertSame(mine, registry.getCustomAdapter("mine"));
        assertNull(registry.getCustomAdapter("other"));
        // An empty name matches no registration.
        assertNull(registry.getCustomAdapter(""));
    }

    @Test
    public void tokensComeFromTheCustomAdapterFirstThenTheBuiltInOne() {
        String pkg = context.getPackageName();
        // With no custom adapter, the built-in adapter's token is returned, and the map form
        // carries the same value under token.
        assertEquals("klevin:" + pkg + ";app_id=30008", registry.getBiddingToken(context, info, "klevin"));
        assertEquals("klevin:" + pkg + ";app_id=30008",
                registry.getBiddingTokenMap(context, info, "klevin").get("token"));

        // A custom adapter registered under the built-in name wins for both calls. The map then
        // carries buyerId and sdkInfo keys instead of token.
        registry.registerCustomAdapter("klevin", custom("own"));
        assertEquals("own:" + pkg + ":30008", registry.getBiddingToken(context, info, "klevin"));
        Map<String, Object> map = registry.getBiddingTokenMap(context, info, "klevin");
        assertEquals("own:" + pkg + ":30008", map.get("buyerId"));
        assertEquals("own-sdk", map.get("sdkInfo"));

        // A name with neither kind of adapter gives null in both forms.
        assertNull(registry.getBiddingToken(context, info, "unknown"));
        assertNull(registry.getBiddingTokenMap(context, info, "unknown"));
    }

    /**
     * A null context must fail with NullPointerException rather than return null.
     */
    @Test(expected = NullPointerException.class)
    public void tokenNeedsAContext() {
        registry.getBiddingToken(null, info, "klevin");
    }
}
