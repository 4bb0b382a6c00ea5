package com.zalrano.hydrocoach.util;

import com.zalrano.hydrocoach.share.utils.BaseLogUtils;

/**
 * Log helpers under the name that the older screens call; the tag rules are those of
 * BaseLogUtils.
 */
public final class LogUtil extends BaseLogUtils
{
    private LogUtil()
    {
    }
}
