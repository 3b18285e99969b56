package game.marshaler.json.v2.obmarshaler;
