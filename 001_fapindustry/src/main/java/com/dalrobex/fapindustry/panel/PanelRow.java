package com.dalrobex.fapindustry.panel;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

/**
 * Linha do painel: uma LISTA de {@link PanelCell}s, permitindo combinar mais de
 * um conteúdo em uma linha só.
 *
 * <p>Cada célula tem um ícone OPCIONAL (registry id de Item) e um texto
 * OPCIONAL. As factories de uma célula (`text`, `iconAndText`) produzem o caso
 * simples; linhas combinadas são montadas a partir de mais de uma célula pelo
 * construtor canônico.
 *
 * <p>Imutável. {@link #save}/{@link #load} serializam para NBT.
 */
public record PanelRow(List<PanelCell> cells) {

    /** Uma parte de uma linha: ícone opcional + texto opcional. */
    public record PanelCell(@Nullable String iconItemId, @Nullable String text) {}

    /**
     * The copy keeps the row immutable even if the caller later changes its list. List.copyOf also
     * throws on a null list or a null cell.
     */
    public PanelRow(List<PanelCell> cells) {
        this.cells = List.copyOf(cells);
    }

    /** Linha de texto puro (sem ícone). */
    public static PanelRow text(String text) {
        return new PanelRow(List.of(new PanelCell(null, text)));
    }

    /** Linha com ícone inicial e um texto (item + label na mesma linha). */
    public static PanelRow iconAndText(@Nullable String iconItemId, String text) {
        return new PanelRow(List.of(new PanelCell(iconItemId, text)));
    }

    /** Ícone da primeira célula que tiver um (ou null). */
    @Nullable public String iconItemId() {
        for (PanelCell c : cells) {
            // An empty icon id counts as absent, so a cell holding "" never hides a later cell's
            // icon.
            if (c.iconItemId() != null && !c.iconItemId().isEmpty()) return c.iconItemId();
        }
        return null;
    }

    /** Texto concatenado de todas as células. */
    public String text() {
        StringBuilder sb = new StringBuilder();
        for (PanelCell c : cells) {
            // Cells are joined with no separator, e.g. "Iron" then "x3" gives "Ironx3".
            if (c.text() != null && !c.text().isEmpty()) sb.append(c.text());
        }
        return sb.toString();
    }

    // ---- Persistência ----

    public Tag save() {
        CompoundTag o = new CompoundTag();
        ListTag arr = new ListTag();
        for (PanelCell c : cells) {
            CompoundTag cell = new CompoundTag();
            // Null fields are left out of the tag, so load restores them as null rather than "".
            if (c.iconItemId() != null) cell.putString("I", c.iconItemId());
            if (c.text() != null) cell.putString("T", c.text());
            arr.add(cell);
        }
        o.put("C", arr);
        return o;
    }

    @Nullable public static PanelRow load(Tag tag) {
        if (!(tag instanceof CompoundTag o)) return null;
        // An absent "C" key, or one holding another tag type, gives an empty list, and the row
        // then loads as null.
        ListTag arr = o.getList("C", Tag.TAG_COMPOUND);
        List<PanelCell> cells = new ArrayList<>();
        for (int i = 0; i < arr.size(); i++) {
            CompoundTag cell = arr.getCompound(i);
            String icon = cell.contains("I") ? cell.getString("I") : null;
            String text = cell.contains("T") ? cell.getString("T") : null;
            // Cells with neither key are dropped. A row left with no cells loads as null, never as
            // an empty row.
            if (icon != null || text != null) cells.add(new PanelCell(icon, text));
        }
        return cells.isEmpty() ? null : new PanelRow(cells);
    }
}
