// Stand-in for TFMG: the steel tank block entity, compile-level (only mixins use it).
package com.drmangotea.tfmg.content.decoration.tanks.steel;

public class SteelTankBlockEntity {
}
