package com.obtator.imoney.model;

/**
 * A side menu row; the adapters name it only as their item type.
 */
public class SideMenu {
}
