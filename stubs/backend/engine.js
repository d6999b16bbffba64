// Rule engine script of the engagement backend stand-in, handed to the SDK on authentication.
// Aggregates count or sum the events their definitions match (by type, subtype and, for text params
// such as a session's "AppLaunch", params; a sum takes a param or the event's timer); a rule fires
// its action once its aggregate reaches the threshold; inbox messages and survey answers are
// judged on request.
var aggregates = {};
var aggregateDefs = [];
var firedRules = {};

var $BK$ = {
    rules: [],
    surveyRules: [],
    loadRules: function (json) {
        this.rules = JSON.parse(json);
    },
    setSurveyRules: function (json) {
        this.surveyRules = JSON.parse(json);
    },
    // The next question for an answer: {"questionId", "optionId"} gives {"next": id or null}.
    evaluateSurveyResponse: function (json) {
        var answer = JSON.parse(json);
        for (var i = 0; i < this.surveyRules.length; i++) {
            var rule = this.surveyRules[i];
            if (rule.questionId === answer.questionId && rule.optionId === answer.optionId) {
                return JSON.stringify({next: rule.next});
            }
        }
        return JSON.stringify({next: null});
    }
};

function prepareAggregateMap(values, defs, localStorage) {
    aggregates = values || {};
    aggregateDefs = defs || [];
}

function matches(def, event) {
    return (def.type === undefined || def.type === event.type)
        && (def.eventName === undefined || def.eventName === event.subtype)
        && (def.params === undefined || def.params === event.params);
}

function processEvent(json) {
    var event = JSON.parse(json);
    var params = event.params;
    if (typeof params === 'string') {
        try {
            params = JSON.parse(params);
        } catch (e) {
            params = {};
        }
    }
    params = typeof params === 'object' && params !== null ? params : {};
    var changed = false;
    for (var i = 0; i < aggregateDefs.length; i++) {
        var def = aggregateDefs[i];
        if (matches(def, event)) {
            var value = def.op === 'sum' ? Number((def.param in params ? params : event)[def.param] || 0) : 1;
            aggregates[def.name] = (aggregates[def.name] || 0) + value;
            changed = true;
        }
    }
    if (changed) {
        engineListener.onAggregatesUpdate(JSON.stringify(aggregates));
    }
    for (var j = 0; j < $BK$.rules.length; j++) {
        var rule = $BK$.rules[j];
        if (!firedRules[rule.id] && (aggregates[rule.aggregate] || 0) >= rule.threshold) {
            firedRules[rule.id] = true;
            engineLogger.log('rule ' + rule.id + ' fired');
            engineListener.onActionReceived(rule.campaignId, rule.messageId, rule.action.id, rule.action.type,
                JSON.stringify(rule.action.data), JSON.stringify(params));
        }
    }
}

// The ids of the messages whose aggregate, with the event's "add" counts, reaches its threshold.
function processInbox(msgDefs, eventData) {
    var messages = JSON.parse(msgDefs);
    var extra = JSON.parse(eventData).add || {};
    var shown = [];
    for (var i = 0; i < messages.length; i++) {
        var message = messages[i];
        var total = (aggregates[message.aggregate] || 0) + (extra[message.aggregate] || 0);
        if (total >= message.threshold) {
            shown.push(message.id);
        }
    }
    return JSON.stringify(shown);
}
