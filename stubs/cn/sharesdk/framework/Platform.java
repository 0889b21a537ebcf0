package cn.sharesdk.framework;

/** Stand-in for ShareSDK's Platform: a share target, only a parameter type here. */
public abstract class Platform {
}
