// 地図ページのスクリプト。Java 側の窓口は window.JavaScriptEvent（MapActivity.JavaScriptEvent）。

var SVG_NS = 'http://www.w3.org/2000/svg';

// 表示範囲（度）
var VIEW_WIDTH = 8;
var VIEW_HEIGHT = 6;

var JLET_map = {

    // 経度を x、緯度を -y にした正距円筒図法の格子を引く（10度ごと）
    drawGrid: function () {
        var grid = document.getElementById('grid');
        for (var lon = -180; lon <= 180; lon += 10) {
            grid.appendChild(JLET_map.line(lon, -90, lon, 90));
        }
        for (var lat = -90; lat <= 90; lat += 10) {
            grid.appendChild(JLET_map.line(-180, lat, 180, lat));
        }
    },

    line: function (x1, y1, x2, y2) {
        var line = document.createElementNS(SVG_NS, 'line');
        line.setAttribute('class', 'grid');
        line.setAttribute('x1', x1);
        line.setAttribute('y1', y1);
        line.setAttribute('x2', x2);
        line.setAttribute('y2', y2);
        return line;
    },

    // 点を lat/lon に置いて表示する
    mark: function (id, lat, lon) {
        var point = document.getElementById(id);
        point.setAttribute('cx', lon);
        point.setAttribute('cy', -lat);
        point.setAttribute('visibility', 'visible');
    },

    center: function (lat, lon) {
        document.getElementById('map').setAttribute('viewBox',
            (lon - VIEW_WIDTH / 2) + ' ' + (-lat - VIEW_HEIGHT / 2) + ' ' + VIEW_WIDTH + ' ' + VIEW_HEIGHT);
        document.getElementById('position').textContent = lat.toFixed(4) + ', ' + lon.toFixed(4);
    },

    // 現在地を取得して地図に置き、Java 側に知らせる。取得できなければ Java 側で権限と GPS を確認する
    locate: function () {
        if (!navigator.geolocation) {
            window.JavaScriptEvent.errorGeoLocation();
            return;
        }
        navigator.geolocation.getCurrentPosition(function (position) {
            var lat = position.coords.latitude;
            var lon = position.coords.longitude;
            JLET_map.mark('current', lat, lon);
            JLET_map.center(lat, lon);
            window.JavaScriptEvent.currentPosition(String(lat), String(lon));
        }, function () {
            window.JavaScriptEvent.errorGeoLocation();
        });
    }
};

var JLET_route = {

    // 2つの空港コードでルートを検索し、Java 側に履歴を残させる（Java 側は setupHistory で返す）
    search: function () {
        var start = JLET_route.code('route_start');
        var dest = JLET_route.code('route_dest');
        if (start === '' || dest === '') {
            return;
        }
        document.getElementById('route_result').textContent = start + ' → ' + dest;
        window.JavaScriptEvent.updateHistory(start, dest);
    },

    code: function (id) {
        return document.getElementById(id).value.replace(/^\s+|\s+$/g, '').toUpperCase();
    },

    // 直近の検索に使ったコード（古い順、カンマ区切り）。タップで空いている入力欄に入る
    setupHistory: function (csv) {
        var history = document.getElementById('route_history');
        while (history.firstChild) {
            history.removeChild(history.firstChild);
        }
        var codes = csv.split(',');
        for (var i = 0; i < codes.length; i++) {
            if (codes[i] === '') {
                continue;
            }
            var item = document.createElement('span');
            item.textContent = codes[i];
            item.onclick = JLET_route.fill;
            history.appendChild(item);
        }
    },

    fill: function () {
        var start = document.getElementById('route_start');
        var input = start.value === '' ? start : document.getElementById('route_dest');
        input.value = this.textContent;
    }
};

// 空港の位置を中心に表示する（ルート検索欄は閉じる）
function initialize(lat, lon) {
    document.getElementById('route').style.display = 'none';
    JLET_map.mark('airport', lat, lon);
    JLET_map.center(lat, lon);
}

// ルート検索欄を開く
function showRoute() {
    document.getElementById('route').style.display = 'block';
}

JLET_map.drawGrid();
