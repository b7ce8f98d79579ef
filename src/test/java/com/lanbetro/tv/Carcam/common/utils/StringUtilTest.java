/*
 * Pins down the string helpers of StringUtil and the version checks of UpdateUtils by example,
 * each assertion pairing an input with what a caller gets. It runs under Robolectric because some
 * helpers read string resources, preferences and the resources' locale.
 */
package com.lanbetro.tv.Carcam.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void formatsAndChecksAsCallersUseIt() {
        // Six hex digits become three colon-separated pairs; the three-digit A1B gives the literal
        // unknow instead.
        assertEquals("A1:B2:C3", StringUtil.MacLongToString("A1B2C3"));
        assertEquals("unknow", StringUtil.MacLongToString("A1B"));
        // compareAppVersion is true when the second version is newer, comparing parts as numbers:
        // 1.9 against 1.10 is true because 10 > 9, and equal versions give false.
        assertTrue(StringUtil.compareAppVersion("1.9", "1.10"));
        assertFalse(StringUtil.compareAppVersion("2.0", "1.10"));
        assertFalse(StringUtil.compareAppVersion("1.2", "1.2"));
        // Each digit of the hardware code becomes one dot-separated part, so 1018 reads 1.0.1.8.
        assertEquals("1.0.1.8", StringUtil.changeHVcodeReadable("1018"));
        // An 11-digit number starting 138 passes and one starting 128 fails; cutPhoneNumber splits
        // it 3-4-4.
        assertTrue(StringUtil.isPhone("13812345678"));
        assertFalse(StringUtil.isPhone("12812345678"));
        assertEquals("138-1234-5678", StringUtil.cutPhoneNumber("13812345678"));
        assertTrue(StringUtil.isNum("-3.5"));
        assertFalse(StringUtil.isNum("3a"));
        // The four-letter text null counts as empty.
        assertTrue(StringUtil.isEmpty("null"));
        // aB3$ passes where aB3c, with the same letters and digit, fails, so a special character
        // is required.
        assertTrue(StringUtil.checkPassword("aB3$"));
        assertFalse(StringUtil.checkPassword("aB3c"));
        assertEquals("MyWifi", StringUtil.formatSSID("\"MyWifi\""));
    }

    @Test
    public void monthsComeFromStringResources() {
        // Month numbers read the default locale's string resources: 5 gives the short May, 12 the
        // full December, and 13 the empty string.
        assertEquals("May", StringUtil.getMonthSuoXieFromNumber(context, "5"));
        assertEquals("Mar", StringUtil.getMonthSuoXieFromNumber(context, "3"));
        assertEquals("December", StringUtil.getMonthNameFromNumber(context, "12"));
        assertEquals("", StringUtil.getMonthNameFromNumber(context, "13"));
    }

    @Test
    public void namesAndDatesFromFileNames() {
        // The base name of the MP4 without its extension, the digits after P, the part between the
        // first two underscores, and the digits after CAPTURE.
        assertEquals("20161011120000", StringUtil.getFileNameFromMp4FilePath("/sd/video/20161011120000.MP4"));
        assertEquals("21", StringUtil.getDateFromImagePath("P21.jpg"));
        assertEquals("123", StringUtil.getDateFromMp4PathMerga("EDT_123_4.mp4"));
        assertEquals("20161011", StringUtil.getDateFromImagePathCapture("CAPTURE20161011.jpg"));
        // A delta of 0 means the result must equal 3.14f exactly, so the value is rounded to two
        // decimals.
        assertEquals(3.14f, StringUtil.FormateFloat(3.14159f), 0f);
        assertEquals("a,b", StringUtil.getStringByStringArray(new String[]{"a", "b"}));
        // Each quoted item is followed by one space, leaving a trailing space.
        assertEquals("x y ", StringUtil.formatUserInfoList("[\"x\",\"y\"]"));
    }

    @Test
    public void hmacMd5MatchesRfc2104() {
        // The message is the first argument and the key the second; the expected value is the
        // lowercase hex HMAC-MD5 of that pair.
        assertEquals("750c783e6ab0b503eaa86e310a5db738",
                StringUtil.getHmacMd5Str("what do ya want for nothing?", "Jefe"));
    }

    @Test
    @Config(qualifiers = "zh-rTW")
    public void languageFollowsSystemUntilStored() {
        // With system locale zh-TW and nothing stored the index is 1, and SetLanguageLocaleI
        // stores that 1 under Language.
        assertEquals(1, StringUtil.getLanguageIndex(context));
        assertEquals(1, StringUtil.SetLanguageLocaleI(context));
        assertEquals(1, new PreferencesUtil(context).getInt("Language", -1));

        // A stored 2 wins over the system locale: SetLanguageLocale applies English to the
        // configuration, and getLanguageNow reads 2 back from it.
        new PreferencesUtil(context).setInt("Language", 2);
        assertEquals(2, StringUtil.SetLanguageLocale(context));
        Configuration config = context.getResources().getConfiguration();
        assertEquals(Locale.ENGLISH, config.locale);
        assertEquals(2, StringUtil.getLanguageNow(context));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void languageNowFollowsSystemLocale() {
        // getLanguageNow follows the configuration's locale, not the stored value: Japanese gives
        // 3, and after the locale is changed in place to zh-CN it gives 0.
        assertEquals(3, StringUtil.getLanguageNow(context));
        context.getResources().getConfiguration().locale = new Locale("zh", "CN");
        assertEquals(0, StringUtil.getLanguageNow(context));
    }

    @Test
    public void updateChecksCompareVersions() {
        // True when the second version is newer; a null current version counts as older, and 1.2
        // counts as older than 1.2.1.
        assertTrue(UpdateUtils.compareVersion("1.2.3", "1.3.0"));
        assertFalse(UpdateUtils.compareVersion("1.3.0", "1.2.9"));
        assertTrue(UpdateUtils.compareVersion(null, "1.0"));
        assertTrue(UpdateUtils.compareVersion("1.2", "1.2.1"));
        assertTrue(UpdateUtils.newcheckIfUserShouldUpdate("1.0.2.3", "1024"));
        assertFalse(UpdateUtils.newcheckIfUserShouldUpdate("1.0.2.4", "1023"));
        assertFalse(UpdateUtils.newcheckIfUserShouldUpdate("1.0.2.3", "1023"));
    }
}
