// Stand-in for ShareSDK's OnekeyShareTheme: the look of the share screens (one look here).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
	CLASSIC
}
