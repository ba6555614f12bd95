// Stand-in for the GDT ad SDK's express (template) reward video ad, a type of its own.
package com.qq.e.ads.rewardvideo;

public class ExpressRewardVideoAD {
}
