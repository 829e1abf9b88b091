/*
 * Shared script of the health-record pages (pwww/basic/dossier/views). The native screens serve:
 *   ncp.callOnJs()   the user's heleNum (MyWebViewActivity: the whole login name, "p_" + heleNum)
 *   ncp.baseUrl()    the data server (WebService.Js_Ip); every record below is read from and written there
 *   ncp.runningJs()  {"stepValue": steps}           jsObj.callOnJs(date, id)  after-meal reminder
 *   bluetooth.callOnJs()    {"sys","dia","pul","dateString","deviceName","deviceMac"} after a BP reading
 *   bloodGlucose.callOnJs() {"value","dateString","deviceName","deviceMac"} after a glucose reading
 * and open native screens for the links bluetooth://bluetooth, bloodglucose://bloodglucose, openfeng://openfeng.
 */
var D = {
    $: function (id) { return document.getElementById(id); },
    has: function (obj, fn) { return typeof window[obj] !== 'undefined' && window[obj] && typeof window[obj][fn] !== 'undefined'; },
    query: function (name) {
        var m = new RegExp('[?&]' + name + '=([^&#]*)').exec(location.search);
        return m ? decodeURIComponent(m[1]) : '';
    },
    heleNum: function () {
        var n = D.query('heleNum') || (D.has('ncp', 'callOnJs') ? ncp.callOnJs() : '');
        return n.indexOf('p_') === 0 ? n.substring(2) : n;
    },
    base: function () { return D.has('ncp', 'baseUrl') ? ncp.baseUrl() : ''; },
    now: function () {
        var d = new Date(), p = function (x) { return (x < 10 ? '0' : '') + x; };
        return d.getFullYear() + '-' + p(d.getMonth() + 1) + '-' + p(d.getDate()) + ' ' + p(d.getHours()) + ':' + p(d.getMinutes());
    },
    encode: function (params) {
        var s = [];
        for (var k in params) if (params[k] !== undefined && params[k] !== null) s.push(encodeURIComponent(k) + '=' + encodeURIComponent(params[k]));
        return s.join('&');
    },
    /* GET or POST base()+path; done(data) with the reply's data when its status is 200. */
    ajax: function (method, path, params, done) {
        if (!D.base()) { D.show('msg', '无法连接服务器'); return; }
        params.heleNum = params.heleNum || D.heleNum();
        var x = new XMLHttpRequest(), q = D.encode(params);
        x.open(method, D.base() + path + (method === 'GET' ? '?' + q : ''), true);
        x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded');
        x.onreadystatechange = function () {
            if (x.readyState !== 4) return;
            var r = null;
            try { r = JSON.parse(x.responseText); } catch (e) {}
            if (r && r.status === 200) done(r.data); else D.show('msg', r ? r.msg : '网络异常');
        };
        x.send(method === 'GET' ? null : q);
    },
    get: function (path, params, done) { D.ajax('GET', path, params, done); },
    post: function (path, params, done) { D.ajax('POST', path, params, done); },
    show: function (id, text) { var e = D.$(id); if (e) e.innerHTML = text; },
    /* Fills element id with one row per item (html(item) gives a row's inside), or "暂无记录". */
    rows: function (id, items, html) {
        var s = '';
        for (var i = 0; i < items.length; i++) s += '<div class="row">' + html(items[i]) + '</div>';
        D.show(id, s || '<div class="empty">暂无记录</div>');
    },
    form: function (names) {
        var o = {};
        for (var i = 0; i < names.length; i++) o[names[i]] = D.$(names[i]).value;
        return o;
    },

    /* A health-data page: the records of one kind, newest first, and a form adding one. */
    records: function (kind, html) {
        D.get('dossier/records', { kind: kind }, function (data) { D.rows('list', data.list, html); });
    },
    add: function (kind, fields, done) {
        var o = D.form(fields);
        o.kind = kind;
        o.date = o.date || D.now();
        D.post('dossier/records', o, function (record) { D.records(kind, D.kinds[kind]); if (done) done(record); });
    },
    /* A reading handed over by the device screens (bridge object present only after a measurement). */
    reading: function (bridge, kind) {
        if (!D.has(bridge, 'callOnJs')) return;
        var r = JSON.parse(window[bridge].callOnJs());
        if (!r.sys && !r.value) return;
        r.kind = kind;
        r.date = r.dateString || D.now();
        r.device = r.deviceName;
        D.post('dossier/records', r, function () { D.records(kind, D.kinds[kind]); });
    },
    kinds: {
        pressure: function (r) { return '收缩压 ' + r.sys + ' / 舒张压 ' + r.dia + ' mmHg，心率 ' + r.pul + '<small>' + r.date + '</small>'; },
        glu: function (r) { return '血糖 ' + r.value + ' mmol/L<small>' + r.date + '</small>'; },
        bmi: function (r) { return '身高 ' + r.height + ' cm，体重 ' + r.weight + ' kg，BMI ' + r.bmi + '<small>' + r.date + '</small>'; },
        sport: function (r) { return r.steps + ' 步<small>' + r.date + '</small>'; },
        temperature: function (r) { return '体温 ' + r.value + ' ℃<small>' + r.date + '</small>'; },
        eat: function (r) { return r.meal + '：' + r.food + '<small>' + r.date + '</small>'; }
    },

    /* A questionnaire's results page (title compared by NoActionBarWebViewActivity) with its start link. */
    quizIndex: function (kind) {
        D.$('start').href = 'questionnaire.html?kind=' + kind + '&heleNum=' + D.heleNum();
        D.get('questionnaires/results', { kind: kind }, function (list) {
            D.rows('list', list, function (r) { return r.score + ' 分 ' + r.verdict + '<small>' + r.date + '</small>'; });
        });
    },
    quiz: function () {
        var kind = D.query('kind');
        D.get('questionnaires', { kind: kind }, function (q) {
            var s = '<h3>' + q.name + '</h3>';
            for (var i = 0; i < q.items.length; i++) {
                s += '<label>' + (i + 1) + '. ' + q.items[i].q + '<select id="a' + i + '">';
                for (var j = 0; j < q.items[i].options.length; j++) s += '<option value="' + j + '">' + q.items[i].options[j].text + '</option>';
                s += '</select></label>';
            }
            D.show('items', s);
            D.$('submit').onclick = function () {
                var o = { kind: kind };
                for (var i = 0; i < q.items.length; i++) o['a' + i] = D.$('a' + i).value;
                D.post('questionnaires/answers', o, function (r) {
                    alert('得分 ' + r.score + '：' + r.verdict);
                    history.back();
                });
            };
        });
    },

    /* Reports and prescriptions from the hospital, by kind. */
    reports: function (kind) {
        D.get('reports', { kind: kind }, function (list) {
            D.rows('list', list, function (r) { return '<b>' + r.name + '</b><small>' + r.date + '</small><br>' + r.result; });
        });
    },

    /* A follow-up form: the record named by the page's parameters, with the disease's fields. */
    followUp: function (fields) {
        D.show('head', '<div class="row">' + D.query('doctorName') + ' ' + D.query('memberId') + '<small>随访记录 ' + D.query('id') + '</small></div>');
        var s = '';
        for (var i = 0; i < fields.length; i++) s += '<label>' + fields[i] + '<input id="f' + i + '"></label>';
        D.show('fields', s);
    }
};
