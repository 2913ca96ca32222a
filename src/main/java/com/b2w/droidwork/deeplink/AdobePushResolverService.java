package com.b2w.droidwork.deeplink;

import android.content.Intent;
import android.net.Uri;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Finds the deep link that started the app: the data of a VIEW intent, or the link of a tapped
 * push, which the push service copies into the "data" extra. Adobe Mobile pushes carry the link
 * under "adb_deeplink".
 */
public class AdobePushResolverService {

    public static final String PUSH_DATA = "data";
    public static final String ADOBE_DEEP_LINK = "adb_deeplink";

    /**
     * @return the deep link, or null when the intent carries none
     */
    public Uri getUri(Intent intent) {
        if (intent.getData() != null) {
            return intent.getData();
        }

        Map<String, String> pushData = (Map<String, String>) intent.getSerializableExtra(PUSH_DATA);

        if (pushData != null && StringUtils.isNotBlank(pushData.get(ADOBE_DEEP_LINK))) {
            return Uri.parse(pushData.get(ADOBE_DEEP_LINK));
        }

        return null;
    }
}
