// Loaded by the pages WebProxy serves (it defines _urlprefix and _baseurl before this file):
// sources and locations set by script go through the proxy too.
function _proxyurl(u) {
    if (u == null || u == "") return u;
    u = String(u);
    if (u.indexOf(_urlprefix) == 0) return u;
    if (/^http:\/\//i.test(u)) return _urlprefix + u.substring(7);
    if (u.charAt(0) == "/") return _urlprefix + /^http:\/\/([^\/]*)/i.exec(_baseurl)[1] + u;
    return _urlprefix + _baseurl.substring(7, _baseurl.lastIndexOf("/") + 1) + u;
}
function setproxysrc(obj, url) {
    obj.src = _proxyurl(url);
}
function setlocation(url) {
    window.location.href = _proxyurl(url);
}
