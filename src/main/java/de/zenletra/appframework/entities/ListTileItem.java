package de.zenletra.appframework.entities;

/**
 * A tile of a tile list (JSON key "tiles").
 */
public class ListTileItem extends CustomEntity {
}
