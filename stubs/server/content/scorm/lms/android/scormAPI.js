/*
 * Stand-in for the LMS server: the SCORM 1.2 runtime shipped inside the course package, written for
 * tests and the start command.
 *
 * It defines window.API (LMSInitialize, LMSGetValue, LMSSetValue, LMSCommit, LMSFinish,
 * LMSGetLastError, LMSGetErrorString, LMSGetDiagnostic).
 * - In the app, every call is forwarded to the Android JavaScript interface named "js_interface"
 *   (the name WebTest uses), calling the method of the same name with the same String arguments;
 *   a method the interface lacks falls back to the local answer.
 * - On the stand-in's online-play page (window.LMS_ONLINE is set by the server), values are kept in
 *   the page and LMSCommit / LMSFinish post them to jxForwardSync as one course record.
 */
(function () {
  var bridge = window.js_interface || null;
  var online = window.LMS_ONLINE || null;
  var values = online && online.values ? online.values : {};
  var changed = {};
  var started = now();

  function now() {
    return Math.floor(Date.now() / 1000);
  }

  function call(name, args, fallback) {
    if (bridge && typeof bridge[name] === "function") {
      var answer = bridge[name].apply(bridge, args);
      return answer === undefined || answer === null ? fallback : String(answer);
    }
    return fallback;
  }

  function send() {
    if (!online) return "true";
    var status = values["cmi.core.lesson_status"] || "incomplete";
    var done = status === "passed" || status === "completed" || status === "failed";
    var record = {
      token: online.token, training_object_id: online.trainingObjectId, attempt: online.attempt,
      start_time: started, end_time: done ? now() : 0, status: status,
      score: values["cmi.core.score.raw"] || "", maxscore: values["cmi.core.score.max"] || "",
      created: started, updated: now(), trackingData: []
    };
    for (var name in changed) {
      record.trackingData.push({ parameter: name, value: changed[name], created: started, updated: now() });
    }
    var request = new XMLHttpRequest();
    request.open("POST", online.syncUrl, true);
    request.setRequestHeader("Content-Type", "application/json");
    request.send(JSON.stringify({ token: online.token, courseData: [record] }));
    return "true";
  }

  window.API = {
    LMSInitialize: function (arg) { return call("LMSInitialize", [arg || ""], "true"); },
    LMSGetValue: function (name) {
      return call("LMSGetValue", [name], values[name] !== undefined ? String(values[name]) : "");
    },
    LMSSetValue: function (name, value) {
      values[name] = String(value);
      changed[name] = String(value);
      return call("LMSSetValue", [name, String(value)], "true");
    },
    LMSCommit: function (arg) { return bridge && typeof bridge.LMSCommit === "function" ? call("LMSCommit", [arg || ""], "true") : send(); },
    LMSFinish: function (arg) { return bridge && typeof bridge.LMSFinish === "function" ? call("LMSFinish", [arg || ""], "true") : send(); },
    LMSGetLastError: function () { return call("LMSGetLastError", [], "0"); },
    LMSGetErrorString: function (code) { return call("LMSGetErrorString", [String(code)], ""); },
    LMSGetDiagnostic: function (code) { return call("LMSGetDiagnostic", [String(code)], ""); }
  };
})();
