// The page's end of the bridge: calls go out through Android.execute, answers come back
// through cordova.response and events through cordova.event (see CallbackContext).
var cordova = {
    lastId: 0,
    calls: {},
    handlers: {},

    exec: function (plugin, action, args, success, error) {
        var id = ++cordova.lastId;
        cordova.calls[id] = { success: success, error: error };
        Android.execute(plugin, String(id), action, JSON.stringify(args));
    },

    // Types: 1 none, 2 string, 3 JSON array, 4 JSON object.
    parse: function (type, message) {
        return type == 3 || type == 4 ? JSON.parse(message) : message;
    },

    response: function (id, type, status, message) {
        var call = cordova.calls[id];
        delete cordova.calls[id];
        var handler = call && (status == "ok" ? call.success : call.error);
        if (handler) handler(cordova.parse(type, message));
    },

    event: function (plugin, action, type, message) {
        var handler = cordova.handlers[plugin + "." + action];
        if (handler) handler(cordova.parse(type, message));
    },

    on: function (plugin, action, handler) {
        cordova.handlers[plugin + "." + action] = handler;
    }
};
