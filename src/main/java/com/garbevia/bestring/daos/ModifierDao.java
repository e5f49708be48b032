/*
 * Maps Modifier objects to rows of the MODIFIER table for the shared base DAO. It supplies the
 * table name, insert and update SQL with matching binders, a cursor-to-object reader and the
 * restrictions for lookups by example. Enum fields are stored as ordinals and the price as its
 * decimal string, so the write and read sides must stay in step. After a modifier is read,
 * loadChildren attaches its Trait by asking TraitDao for the trait with the modifier's trait id;
 * modifiers have no children to save.
 */
package com.garbevia.bestring.daos;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.garbevia.bestring.daos.utils.SqlRestrictionsWrapper;
import com.garbevia.bestring.enums.FetchType;
import com.garbevia.bestring.enums.ModifierAction;
import com.garbevia.bestring.enums.ModifierPlacement;
import com.garbevia.bestring.models.Modifier;
import com.garbevia.bestring.models.Trait;

import java.math.BigDecimal;

public class ModifierDao extends BaseDao<Modifier>
{
    private static final String MENU_ID_COLUMN = "menu_id";
    private static final String TRAIT_ID_COLUMN = "trait_id";
    private static final String MODIFIER_ACTION_COLUMN = "modifier_action";
    private static final String PRICE_COLUMN = "price";
    private static final String PLACEMENT_COLUMN = "placement";

    public ModifierDao(Context context)
    {
        super(context);
    }

    public ModifierDao(Context context, FetchType type)
    {
        super(context, type);
    }

    @Override
    protected String getTableName()
    {
        return "MODIFIER";
    }

    @Override
    protected String getInsertStatementString()
    {
        // INSERT OR REPLACE makes SQLite delete a row whose key conflicts and insert the new one,
        // so saving again overwrites instead of failing; fillInInsertStatement binds the six
        // placeholders in this column order.
        StringBuilder builder = new StringBuilder()
                .append("INSERT OR REPLACE INTO ").append(getTableName())
                .append(" (")
                .append("id,")
                .append(MENU_ID_COLUMN).append(",")
                .append(TRAIT_ID_COLUMN).append(",")
                .append(MODIFIER_ACTION_COLUMN).append(",")
                .append(PRICE_COLUMN).append(",")
                .append(PLACEMENT_COLUMN)
                .append(") VALUES (?,?,?,?,?,?)");
        return builder.toString();
    }

    @Override
    protected void fillInInsertStatement(Modifier modifier, SQLiteStatement statement)
    {
        statement.bindLong(1, modifier.getId());
        statement.bindLong(2, modifier.getMenuId());
        statement.bindLong(3, modifier.getTraitId());
        // Storing ordinals ties rows to the declaration order of ModifierAction and
        // ModifierPlacement, so reordering or inserting constants changes what existing rows mean;
        // action, price and placement must be non-null, as each is dereferenced.
        statement.bindLong(4, modifier.getAction().ordinal());
        // Kept as text so the BigDecimal keeps its exact digits and scale: 2.50 is stored as
        // "2.50" and read back as 2.50.
        statement.bindString(5, modifier.getPrice().toString());
        statement.bindLong(6, modifier.getPlacement().ordinal());
    }

    @Override
    protected String getUpdateStatementString()
    {
        StringBuilder builder = new StringBuilder()
                .append("UPDATE ").append(getTableName())
                // menu id is not allowed to be updated
                .append(" SET ")
                .append(TRAIT_ID_COLUMN).append(" = ?, ")
                .append(MODIFIER_ACTION_COLUMN).append(" = ?, ")
                .append(PRICE_COLUMN).append(" = ?, ")
                .append(PLACEMENT_COLUMN).append(" = ?")
                .append(" WHERE ")
                .append("id").append(" = ?");
        return builder.toString();
    }

    @Override
    protected void fillInUpdateStatement(Modifier modifier, SQLiteStatement statement)
    {
        statement.bindLong(1, modifier.getTraitId());
        statement.bindLong(2, modifier.getAction().ordinal());
        statement.bindString(3, modifier.getPrice().toString());
        statement.bindLong(4, modifier.getPlacement().ordinal());
        // The id goes last because it fills the WHERE placeholder, after the four SET values.
        statement.bindLong(5, modifier.getId());
    }

    @Override
    protected Modifier getObject(Cursor cursor)
    {
        Modifier modifier = new Modifier();
        modifier.setId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
        modifier.setTraitId(cursor.getLong(cursor.getColumnIndexOrThrow(TRAIT_ID_COLUMN)));
        // values()[n] rebuilds the enum from its stored position; an ordinal beyond the current
        // constants throws ArrayIndexOutOfBoundsException.
        modifier.setAction(ModifierAction.values()[cursor.getInt(cursor.getColumnIndexOrThrow(MODIFIER_ACTION_COLUMN))]);
        modifier.setPrice(new BigDecimal(cursor.getString(cursor.getColumnIndexOrThrow(PRICE_COLUMN))));
        modifier.setPlacement(ModifierPlacement.values()[cursor.getInt(cursor.getColumnIndexOrThrow(PLACEMENT_COLUMN))]);

        return modifier;
    }

    @Override
    protected void loadChildren(Modifier modifier)
    {
        // Get Trait
        TraitDao traitDao = new TraitDao(getContext());
        // A Trait with only its id set is the example handed to findOneByExample, and whatever
        // that returns becomes the modifier's trait.
        Trait trait = new Trait();
        trait.setId(modifier.getTraitId());
        modifier.setTrait(traitDao.findOneByExample(trait));
    }

    @Override
    protected void saveChildren(Modifier trait, SQLiteDatabase database) throws SQLiteException
    {
    }

    @Override
    protected synchronized SqlRestrictionsWrapper getQueryRestrictions(Modifier modifier)
    {
        SqlRestrictionsWrapper wrapper = new SqlRestrictionsWrapper();

        // Only positive ids become restrictions, so 0 means no filter: an example with id 0 and
        // menu id 7 yields just menu_id = ? with value "7", and one with neither set yields an
        // empty wrapper.
        if (modifier.getId() > 0)
        {
            wrapper.addRestriction("id = ?");
            wrapper.addRestrictionValue(Long.toString(modifier.getId()));
        }

        if (modifier.getMenuId() > 0)
        {
            wrapper.addRestriction(MENU_ID_COLUMN + " = ?");
            wrapper.addRestrictionValue(Long.toString(modifier.getMenuId()));
        }

        return wrapper;
    }
}
