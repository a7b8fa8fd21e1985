// Stand-in for BetterVideoPlayer's callback interface (com.halilibo.bvpkotlin, which no registry
// serves), under the obfuscated name the app uses. BetterVideoPlayer calls it:
// a(p) started, b(p) paused, c(p) preparing, e(p) prepared, d(p) completed,
// a(p, shown) controls toggled, a(p, e) error, a(percent) buffering.
package com.halilibo.bvpkotlin;

/**
 * Implemented by callers and invoked by BetterVideoPlayer as its events occur.
 */
public interface k_2 {
    void a(BetterVideoPlayer player);

    void b(BetterVideoPlayer player);

    void c(BetterVideoPlayer player);

    void d(BetterVideoPlayer player);

    void e(BetterVideoPlayer player);

    void a(BetterVideoPlayer player, boolean controlsShown);

    void a(BetterVideoPlayer player, Exception e);

    void a(int percent);
}
