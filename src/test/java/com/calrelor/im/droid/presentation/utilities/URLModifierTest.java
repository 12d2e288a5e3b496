/*
 * Checks how URLModifier.addParamsToUrl encodes keys and values, joins the pairs, and writes
 * numbers that come from script.
 */
package com.calrelor.im.droid.presentation.utilities;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class URLModifierTest {

    @Test
    public void appendsEncodedPairsInOrderAfterAQuestionMark() {
        // The map keeps insertion order, and the expected strings depend on it.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("team id", "a&b");
        params.put("lang", "zh_cn");
        params.put("flag", true);
        // A space in a key becomes + and an & in a value becomes %26; the pairs are appended after
        // the # part, so the url is not split at the fragment.
        assertEquals("http://h/p#/list?team+id=a%26b&lang=zh_cn&flag=true",
                URLModifier.addParamsToUrl("http://h/p#/list", params));
        // "?" comes even without pairs, and after a query the url already has.
        assertEquals("http://h/p?", URLModifier.addParamsToUrl("http://h/p", Collections.emptyMap()));
        assertEquals("http://h/p?token=t?n=1",
                URLModifier.addParamsToUrl("http://h/p?token=t", Collections.singletonMap("n", 1)));
    }

    @Test
    public void roundsNumbersFromScriptAndWritesNullAsText() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("a", 3.0);
        params.put("b", 2.5);
        params.put("c", -2.5);
        params.put("d", null);
        // Numbers are rounded half up: 2.5 gives 3, -2.5 gives -2, and 3.0 loses its fraction.
        assertEquals("u?a=3&b=3&c=-2&d=null", URLModifier.addParamsToUrl("u", params));
    }
}
