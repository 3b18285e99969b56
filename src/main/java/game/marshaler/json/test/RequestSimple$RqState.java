package game.marshaler.json.test;
