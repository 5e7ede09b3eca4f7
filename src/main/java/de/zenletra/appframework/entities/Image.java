package de.zenletra.appframework.entities;

/**
 * An image of an image list (JSON key "content").
 */
public class Image extends CustomEntity {
}
