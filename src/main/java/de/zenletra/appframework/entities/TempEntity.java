package de.zenletra.appframework.entities;

/**
 * Placeholder for a nested JSON object with no entity class; EntityManager marks it invalid and
 * passes the raw JSON on instead.
 */
public class TempEntity extends CustomEntity {
}
