/*
 * The three push services a device can be registered with.
 */
package com.nornera.android.engagement;

/**
 * The push services a device can be registered with; the name is sent as the provider.
 */
public enum PushProviders
{
    FIREBASE,
    AMAZON_SNS,
    WEBHOOK
}
