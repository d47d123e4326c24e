/* Reports the page's video sources to the app's "SpeedMain" bridge: the page URL, the source
   URLs joined with commas, and their count. Injected as a javascript: URL, so it keeps to
   block comments and semicolons. */
(function () {
    var sources = document.querySelectorAll('video[src], video source[src]');
    var urls = [];
    for (var i = 0; i < sources.length; i++) {
        urls.push(sources[i].src);
    }
    SpeedMain.onDetectVideoUrl(location.href, urls.join(','), urls.length);
})();
