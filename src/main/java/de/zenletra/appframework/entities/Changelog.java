package de.zenletra.appframework.entities;

/**
 * The getChangelog call: one group per version (groupName), its text items are the changes.
 */
public class Changelog extends Page {
}
