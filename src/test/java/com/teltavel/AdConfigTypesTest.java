/*
 * Checks that Gson, given the list type from AdConfigListTypeToken, builds AdConfig objects and
 * that fields missing from the JSON keep the classes' defaults rather than becoming null or zero.
 */
package com.teltavel;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.teltavel.ad.config.AdConfig;
import com.teltavel.ad.config.IDInfo;
import com.teltavel.ad.config.RemoteAdPlacementConfig;
import com.teltavel.ad.hlp.AdConfigListTypeToken;

import org.junit.Test;

import java.util.List;

public class AdConfigTypesTest {

    @Test
    public void gsonReadsAdConfigListsKeepingDefaults() {
        List<AdConfig> configs = new Gson().fromJson(
                "[{\"unitName\":\"banner\",\"dailyMaxCount\":3,\"idInfo\":{\"idType\":\"max\",\"id\":\"u1\"}},{}]",
                new AdConfigListTypeToken().getType());
        assertEquals(new AdConfig("banner", 3, 0, 5, new IDInfo("max", "u1"), ""), configs.get(0));
        // An empty object gets the defaults throughout, including an IDInfo of type admob instead
        // of null.
        assertEquals(new AdConfig("", 0, 0, 5, new IDInfo("admob", ""), ""), configs.get(1));

        assertEquals(new RemoteAdPlacementConfig(2, 0, "", 1500, ""),
                new Gson().fromJson("{\"showTimesDaily\":2,\"maxWaitTimeMs\":1500}", RemoteAdPlacementConfig.class));
        // The goldenegg AdConfig, by contrast, leaves its missing fields null.
        assertEquals(new com.teltavel.ad.goldenegg.AdConfig(null, null),
                new Gson().fromJson("{}", com.teltavel.ad.goldenegg.AdConfig.class));
    }
}
