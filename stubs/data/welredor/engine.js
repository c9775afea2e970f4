/*! welredor stand-in engine 1.0 */
// The stand-in server's segmentation script. Queries: 101 and 102 count events, 103 is the
// "welcome" reaction to a page view, 104 matches a third-party trait, 105 a lookalike model score
// over the user's first-party segments. A query's stored state is kept while its checksum holds;
// otherwise it is counted again from the event history.
var QUERIES = {
  "101": {tags: ["segment"], event: "Login", min: 1},
  "102": {tags: ["segment"], event: "Favorite", min: 3},
  "103": {tags: ["reaction:welcome"], event: "page_view", min: 1},
  "104": {tags: ["segment"], trait: ["acme", "music"]},
  "105": {tags: ["segment"], model: "fans", threshold: 0.5}
};
var CHECKSUM = "1";
var states = {};
var env = {};
var sent = {};

function query_ids() { return Object.keys(QUERIES); }

function merge(environment) {
  for (var key in environment) env[key] = environment[key];
}

function count(events) {
  events.forEach(function (event) {
    for (var id in QUERIES) {
      if (QUERIES[id].event === event.name && !states[id].stored) states[id].state.count += 1;
    }
  });
  for (var id in states) states[id].stored = false;
}

function result(q, s) {
  if (q.event) return {matched: s.count >= q.min, value: s.count};
  var segments = env.segments || {};
  if (q.trait) {
    var traits = segments[q.trait[0]] || {};
    var has = traits[q.trait[1]] === true;
    return {matched: has, value: has ? 1 : 0};
  }
  var model = (env.userTraits || {})[q.model];
  var mine = segments["1p"] || {};
  var score = 0;
  if (model) for (var k in model["1p"]) if (mine[k]) score += model["1p"][k];
  return {matched: score >= q.threshold, value: score};
}

function build(id) {
  var q = QUERIES[id];
  var r = result(q, states[id].state);
  var activations = {};
  if (q.trait && r.matched) activations[q.trait[0]] = [q.trait[1]];
  return {id: id, tags: q.tags, checksum: CHECKSUM, state: states[id].state, result: r, activations: activations};
}

function emit() {
  var delta = {};
  var changed = false;
  for (var id in QUERIES) {
    var state = build(id);
    var json = JSON.stringify(state);
    if (sent[id] !== json) {
      sent[id] = json;
      delta[id] = state;
      changed = true;
    }
  }
  if (changed) SDK.state_change(JSON.stringify(delta));
}

function guarded(f) {
  try { f(); } catch (e) { SDK.errors("engine.js: " + e); }
}

function init(queryStates, environment, history) {
  guarded(function () {
    states = {};
    env = {};
    sent = {};
    for (var id in QUERIES) {
      var stored = queryStates[id];
      var keep = stored && stored.checksum === CHECKSUM;
      states[id] = {state: keep ? stored.state : {count: 0}, stored: keep};
      if (keep) sent[id] = JSON.stringify(stored);
    }
    merge(environment);
    count(history);
    emit();
  });
}

function process_events(events) { guarded(function () { count(events); emit(); }); }

function update_environment(environment) { guarded(function () { merge(environment); emit(); }); }
