package ru.cyvera;

/* Automatically generated file. DO NOT MODIFY */
public final class Manifest {
  /**
   * Permission name built on the package name.
   */
  public static final class permission {
    public static final String C2D_MESSAGE="ru.cyvera.permission.C2D_MESSAGE";
  }
}
