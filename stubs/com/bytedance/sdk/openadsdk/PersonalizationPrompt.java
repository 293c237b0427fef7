// A stand-in for the Pangle ad SDK (not served): the personalised-ads prompt of a dislike list.
package com.bytedance.sdk.openadsdk;

public class PersonalizationPrompt {
}
