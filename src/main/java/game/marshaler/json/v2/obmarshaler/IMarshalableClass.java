package game.marshaler.json.v2.obmarshaler;

/**
 * To be unmarshaled, implementers need a first public constructor that takes no arguments.
 */
public interface IMarshalableClass {
	/*
	 * При сериализации можно использовать свои загрузчики 
	 * сериализации для классовили использовать встроенный маршалинг
	 */
	IObjectMarshaler getMarshaler();
}
