/*
 * Names the database types a plugin can target, with other for the rest.
 */
package plus.ibatis.hbatis.plugins;

/**
 * database types
 */
public enum Dialect {
	mysql, mariadb, sqlite, oracle, hsqldb, postgresql, sqlserver, db2, informix, h2, sqlserver2012,
	other
}
