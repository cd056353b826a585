/*
 * Models how a chosen product is displayed: a background color, a media type and path, and six
 * ExhibitionParam parts. It persists them in an EXHIBITION table through a JDBC DAO kept in one
 * static slot. setCurrentDao installs that DAO and creates the table, and it must run before the
 * static get or the instance save and delete, which all go through it. Each editable instance
 * tracks two flags: modified means it has unsaved changes, linked means a stored row backs it;
 * read-only instances refuse every change. A '|'-delimited property string is a second persisted
 * form, and combine overlays one exhibition's non-null parts onto another.
 */
package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.util.NamedColor;
import br.com.alvonia.tc.server.util.Palette;
import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;
import br.com.alvonia.tc.server.util.jdbc.JdbcStatment;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * Represents an exhibition as a collection of parameters, defining how to
 * display a choosen product.
 *
 */
public class Exhibition {

    /**
     * Token positions in the property string, from 0 to 8. getPropertyString and the string
     * constructor both loop from 0 up to PROPERTY_COL_LABEL2, so a string always holds nine tokens
     * in this order.
     */
    private static final int PROPERTY_COL_BG_COLOR = 0;
    private static final int PROPERTY_COL_MEDIA_TYPE = 1;
    private static final int PROPERTY_COL_MEDIA_PATH = 2;
    private static final int PROPERTY_COL_DESCRIPTION = 3;
    private static final int PROPERTY_COL_BARCODE = 4;
    private static final int PROPERTY_COL_PRICE1 = 5;
    private static final int PROPERTY_COL_PRICE2 = 6;
    private static final int PROPERTY_COL_LABEL1 = 7;
    private static final int PROPERTY_COL_LABEL2 = 8;
    /**
     * A regex metacharacter, so the string constructor wraps it in Pattern.quote before splitting.
     */
    private static final String PROPERTY_DELIMITER = "|";

    /**
     * Lists the possible values for the media type
     */
    public static enum MediaType {

        /**
         * Stored in the MEDIA_TYPE column and in the property string by constant name, so renaming
         * a constant breaks rows and strings already stored.
         */
        NONE, PREIMAGE, SERVER_IMAGE, TERMINAL_IMAGE
    }

    /**
     * Table and column names shared by every SQL statement the DAO builds; init creates the table
     * with exactly these columns.
     */
    static final String TABLE_EXHIB = "EXHIBITION";
    static final String COL_PK_EXHIB_ID = "EXHIB_ID";
    static final String COL_BG_COLOR = "BACKGROUND_COLOR";
    static final String COL_MEDIA_TYPE = "MEDIA_TYPE";
    static final String COL_MEDIA_PATH = "MEDIA_PATH";
    /**
     * The six FK columns hold ids of ExhibitionParam rows, which init ties to
     * EXHIB_PARAMS(EPARAMS_ID).
     */
    static final String COL_FK_DESCRIPTION = "DESCRIPTION";
    static final String COL_FK_BARCODE = "BARCODE";
    static final String COL_FK_PRICE_1 = "PRICE_1";
    static final String COL_FK_PRICE_2 = "PRICE_2";
    static final String COL_FK_LABEL_1 = "LABEL_1";
    static final String COL_FK_LABEL_2 = "LABEL_2";

    /**
     * Persistence operations the static helpers route to; getCurrentDao casts the stored value
     * back to H2ExhibitionDao.
     */
    private interface ExhibitionDao {

        public Exhibition get(Integer id);

        public void save(Exhibition exhibition);

        public void delete(Exhibition exhibition);

        public void init();
    }

    /**
     * Runs every statement on one JdbcConnection given at construction. Each call prepares its own
     * statement and closes it when done.
     */
    public static class H2ExhibitionDao implements ExhibitionDao {

        private final JdbcConnection connection;

        /**
         * A null connection is rejected here, so every later getConnection call can rely on having
         * one.
         */
        public H2ExhibitionDao(JdbcConnection connection) {

            if (connection == null) {
                throw new IllegalArgumentException("null connection");
            }

            this.connection = connection;
        }

        public final JdbcConnection getConnection() {

            return this.connection;
        }

        @Override
        public Exhibition get(Integer id) {

            JdbcConnection connection = this.getConnection();
            Exhibition instance;

            if (id == null) {
                return null;
            }

            // Use id
            String sql = String.format("SELECT * FROM %s WHERE %s = ?",
                    Exhibition.TABLE_EXHIB,
                    Exhibition.COL_PK_EXHIB_ID);
            JdbcStatment stmt = connection.prepareStatement(sql);

            stmt.set(1, id);

            JdbcResultSet rs = stmt.executeQuery();

            if (!rs.next()) {
                return null;
            }

            /*
             * Values present => construct and return
             */
            instance = new Exhibition(rs);

            rs.close();
            stmt.close();

            return instance;
        }

        /**
         * Inserts a new row. It requires an instance that has no id and is not linked, and all six
         * params must be non-null because each has save called on it.
         */
        private void create(Exhibition exhibition) {

            JdbcConnection connection = this.getConnection();

            if (exhibition.getId() != null) {
                throw new IllegalArgumentException("Given bean has an ID");
            }

            if (exhibition.isLinked()) {
                throw new IllegalArgumentException("Instance is linked");
            }

            // Must save fk objects
            exhibition.getDescription().save();
            exhibition.getBarcode().save();
            exhibition.getPrice1().save();
            exhibition.getPrice2().save();
            exhibition.getLabel1().save();
            exhibition.getLabel2().save();

            String sql = new StringBuilder("INSERT INTO ").append(
                    Exhibition.TABLE_EXHIB).append(" (").append(
                            Exhibition.COL_BG_COLOR).append(",").append(
                            Exhibition.COL_MEDIA_TYPE).append(",").append(
                            Exhibition.COL_MEDIA_PATH).append(",").append(
                            Exhibition.COL_FK_DESCRIPTION).append(",").append(
                            Exhibition.COL_FK_BARCODE).append(",").append(
                            Exhibition.COL_FK_PRICE_1).append(",").append(
                            Exhibition.COL_FK_PRICE_2).append(",").append(
                            Exhibition.COL_FK_LABEL_1).append(",").append(
                            Exhibition.COL_FK_LABEL_2).append(") VALUES (").append(
                            "?").append(",").append("?").append(",").append("?").append(
                            ",").append("?").append(",").append("?").append(",").append(
                            "?").append(",").append("?").append(",").append("?").append(
                            ",").append("?").append(")").toString();
            JdbcStatment stmt = connection.prepareStatement(sql);

            // The color is stored as its Palette id; the JdbcResultSet constructor maps it back
            // through Palette.getColor.
            stmt.set(1, Palette.getInstance().getColorId(
                    exhibition.getBgColor()));
            stmt.set(2, exhibition.getMediaType());
            stmt.set(3, exhibition.getMediaPath());
            stmt.set(4, exhibition.getDescription().getId());
            stmt.set(5, exhibition.getBarcode().getId());
            stmt.set(6, exhibition.getPrice1().getId());
            stmt.set(7, exhibition.getPrice2().getId());
            stmt.set(8, exhibition.getLabel1().getId());
            stmt.set(9, exhibition.getLabel2().getId());

            stmt.execute();

            // The database supplies the auto-increment EXHIB_ID, read here from the generated
            // keys; the code expects exactly one key row.
            JdbcResultSet keyRs = stmt.getGeneratedKeys();
            keyRs.next();
            Integer generatedId = keyRs.getInt(1);

            keyRs.close();
            stmt.close();

            // After this the instance counts as stored and unchanged, so a later save on it runs
            // an UPDATE instead of an INSERT.
            exhibition.setId(generatedId);
            exhibition.setModified(false);
            exhibition.setLinked(true);
        }

        @Override
        public void save(Exhibition exhibition) {

            JdbcConnection connection = this.getConnection();

            if (!exhibition.isModified()) {
                return;
            }

            if (!exhibition.isLinked()) {
                create(exhibition);
            }

            // Must also save fk objects
            exhibition.getDescription().save();
            exhibition.getBarcode().save();
            exhibition.getPrice1().save();
            exhibition.getPrice2().save();
            exhibition.getLabel1().save();
            exhibition.getLabel2().save();

            // Ten "%s = ?" slots are filled by String.format: nine SET columns, then the id in the
            // WHERE clause. Bind index 10 must therefore be the id.
            StringBuilder sqlFormat = new StringBuilder("UPDATE %s SET ").append(
                    "%s = ?").append(", ").append("%s = ?").append(
                            ", ").append("%s = ?").append(", ").append("%s = ?").append(
                                    ", ").append("%s = ?").append(", ").append("%s = ?").append(
                                            ", ").append("%s = ?").append(", ").append("%s = ?").append(
                                                    ", ").append("%s = ?").append("WHERE %s = ?");

            String sql = String.format(
                    sqlFormat.toString(),
                    Exhibition.TABLE_EXHIB,
                    Exhibition.COL_BG_COLOR,
                    Exhibition.COL_MEDIA_TYPE,
                    Exhibition.COL_MEDIA_PATH,
                    Exhibition.COL_FK_DESCRIPTION,
                    Exhibition.COL_FK_BARCODE,
                    Exhibition.COL_FK_PRICE_1,
                    Exhibition.COL_FK_PRICE_2,
                    Exhibition.COL_FK_LABEL_1,
                    Exhibition.COL_FK_LABEL_2,
                    Exhibition.COL_PK_EXHIB_ID);

            JdbcStatment stmt = connection.prepareStatement(sql);

            stmt.set(1, Palette.getInstance().getColorId(
                    exhibition.getBgColor()));
            stmt.set(2, exhibition.getMediaType());
            stmt.set(3, exhibition.getMediaPath());
            stmt.set(4, exhibition.getDescription().getId());
            stmt.set(5, exhibition.getBarcode().getId());
            stmt.set(6, exhibition.getPrice1().getId());
            stmt.set(7, exhibition.getPrice2().getId());
            stmt.set(8, exhibition.getLabel1().getId());
            stmt.set(9, exhibition.getLabel2().getId());
            stmt.set(10, exhibition.getId());

            stmt.execute();

            stmt.close();

            exhibition.setModified(false);
        }

        @Override
        public void init() {

            // Create tables, if needed
            if (!this.getConnection().getTableNames().contains(
                    Exhibition.TABLE_EXHIB)) {

                // Takes 29 format arguments: the table name, eleven column names, then three per
                // foreign key (column, table, key) for six keys. Only the DESCRIPTION key cascades
                // on delete.
                StringBuilder sqlFormat = new StringBuilder("CREATE TABLE %s (").append(
                        "%s INT PRIMARY KEY AUTO_INCREMENT, ").append(
                                "%s INT, ").append("%s VARCHAR(100), ").append(
                                        "%s VARCHAR(100), ").append("%s INT, ").append(
                                                "%s INT, ").append("%s INT, ").append("%s INT, ").append(
                                                        "%s INT, ").append("%s INT, ").append(
                                                                "FOREIGN KEY(%s) REFERENCES %s(%s) ON DELETE CASCADE, ").append(
                                                                        "FOREIGN KEY(%s) REFERENCES %s(%s), ").append(
                                                                                "FOREIGN KEY(%s) REFERENCES %s(%s), ").append(
                                                                                        "FOREIGN KEY(%s) REFERENCES %s(%s), ").append(
                                                                                                "FOREIGN KEY(%s) REFERENCES %s(%s), ").append(
                                                                                                        "FOREIGN KEY(%s) REFERENCES %s(%s) )");

                String sql = String.format(
                        sqlFormat.toString(),
                        Exhibition.TABLE_EXHIB,
                        Exhibition.COL_PK_EXHIB_ID,
                        Exhibition.COL_BG_COLOR,
                        Exhibition.COL_MEDIA_TYPE,
                        Exhibition.COL_MEDIA_PATH,
                        Exhibition.COL_FK_DESCRIPTION,
                        Exhibition.COL_FK_BARCODE,
                        Exhibition.COL_FK_PRICE_1,
                        Exhibition.COL_FK_PRICE_2,
                        Exhibition.COL_FK_LABEL_1,
                        Exhibition.COL_FK_LABEL_2,
                        Exhibition.COL_FK_DESCRIPTION,
                        "EXHIB_PARAMS",
                        "EPARAMS_ID",
                        Exhibition.COL_FK_BARCODE,
                        "EXHIB_PARAMS",
                        "EPARAMS_ID",
                        Exhibition.COL_FK_PRICE_1,
                        "EXHIB_PARAMS",
                        "EPARAMS_ID",
                        Exhibition.COL_FK_PRICE_2,
                        "EXHIB_PARAMS",
                        "EPARAMS_ID",
                        Exhibition.COL_FK_LABEL_1,
                        "EXHIB_PARAMS",
                        "EPARAMS_ID",
                        Exhibition.COL_FK_LABEL_2,
                        "EXHIB_PARAMS",
                        "EPARAMS_ID");

                JdbcStatment stmt = this.getConnection().prepareStatement(sql);

                stmt.execute();

                stmt.close();
            }
        }

        @Override
        public void delete(Exhibition exhibition) {

            if (!exhibition.isLinked()) {
                throw new IllegalArgumentException("Instance is not linked");
            }

            // Must also delete fk objects
            exhibition.getDescription().delete();
            exhibition.getBarcode().delete();
            exhibition.getPrice1().delete();
            exhibition.getPrice2().delete();
            exhibition.getLabel1().delete();
            exhibition.getLabel2().delete();

            String sql = String.format("DELETE FROM %s WHERE %s = ?",
                    Exhibition.TABLE_EXHIB,
                    Exhibition.COL_PK_EXHIB_ID);

            JdbcStatment stmt = this.getConnection().prepareStatement(sql);

            stmt.set(1, exhibition.getId());

            stmt.execute();

            // Resetting the id and the flags returns the instance to the state of a fresh one, so
            // a later save inserts it as a new row.
            exhibition.setId(null);
            exhibition.setModified(true);
            exhibition.setLinked(false);

            stmt.close();
        }

        /**
         * Adds a cascading foreign key from PROD_EXHIB.EXHIB_ID to this table, so deleting an
         * exhibition row also removes the PROD_EXHIB rows that point to it. Adding a constraint
         * that already exists under this name would make the ALTER fail.
         */
        public void alterTableToCascade() {

            String sql = String.format("ALTER TABLE PROD_EXHIB ADD CONSTRAINT CT_DESCRIPTION FOREIGN KEY(EXHIB_ID) REFERENCES EXHIBITION(EXHIB_ID) ON DELETE CASCADE;");

            JdbcStatment stmt = this.getConnection().prepareStatement(sql);

            stmt.execute();

            stmt.close();
        }
    }

    /**
     * Shared by every instance and by the static helpers; it stays null until setCurrentDao runs.
     */
    private static ExhibitionDao currentDao = null;

    /**
     * Return a singleton DAO
     *
     * @return The current DAO
     */
    public static synchronized H2ExhibitionDao getCurrentDao() {

        if (Exhibition.currentDao == null) {
            throw new IllegalStateException("There is no DAO");
        }

        return (H2ExhibitionDao) Exhibition.currentDao;
    }

    /**
     * Associates a DAO to the class
     *
     * @param dao the DAO
     */
    public static synchronized void setCurrentDao(H2ExhibitionDao dao) {
        if (dao == null) {
            throw new IllegalArgumentException("DAO cannot be null");
        }

        Exhibition.currentDao = dao;

        Exhibition.currentDao.init();
    }

    /**
     * Creates a new Exhibition from the stored data
     *
     * @param id the exhibition id
     * @return The Exhibition instance point to the same data
     */
    public static synchronized Exhibition get(Integer id) {

        return Exhibition.getCurrentDao().get(id);
    }

    /**
     * Creates a combined exhibition.
     *
     * @param reference base exhibition
     * @param exhibition derived exhibition
     * @return the combined exhibition
     */
    public static synchronized Exhibition combine(Exhibition reference,
            Exhibition exhibition) {

        if (exhibition == null) {
            return reference;
        }

        // The result is a new editable instance that is modified and not linked. Parts taken
        // unchanged from the reference are the same objects, not copies. For example, with
        // reference bgColor R and derived bgColor null, the result's bgColor is R.
        Exhibition result = new Exhibition();
        ExhibitionParam refEparam, tmpEparam, resultEparam;

        result.setBgColor(exhibition.getBgColor() == null ? reference.getBgColor()
                : exhibition.getBgColor());
        result.setMediaType(exhibition.getMediaType() == null ? reference.getMediaType()
                : exhibition.getMediaType());
        result.setMediaPath(exhibition.getMediaPath() == null ? reference.getMediaPath()
                : exhibition.getMediaPath());

        refEparam = reference.getDescription();
        tmpEparam = exhibition.getDescription();
        // With no derived description, the reference's object is used as is; combine is called
        // only when the derived side has one.
        if (tmpEparam == null) {
            resultEparam = refEparam;
        } else {
            // There exists a description
            resultEparam = ExhibitionParam.combine(refEparam, tmpEparam);
        }
        result.setDescription(resultEparam);

        refEparam = reference.getBarcode();
        tmpEparam = exhibition.getBarcode();
        if (tmpEparam == null) {
            resultEparam = refEparam;
        } else {
            resultEparam = ExhibitionParam.combine(refEparam, tmpEparam);
        }
        result.setBarcode(resultEparam);

        refEparam = reference.getPrice1();
        tmpEparam = exhibition.getPrice1();
        if (tmpEparam == null) {
            resultEparam = refEparam;
        } else {
            resultEparam = ExhibitionParam.combine(refEparam, tmpEparam);
        }
        result.setPrice1(resultEparam);

        refEparam = reference.getPrice2();
        tmpEparam = exhibition.getPrice2();
        if (tmpEparam == null) {
            resultEparam = refEparam;
        } else {
            resultEparam = ExhibitionParam.combine(refEparam, tmpEparam);
        }
        result.setPrice2(resultEparam);

        refEparam = reference.getLabel1();
        tmpEparam = exhibition.getLabel1();
        if (tmpEparam == null) {
            resultEparam = refEparam;
        } else {
            resultEparam = ExhibitionParam.combine(refEparam, tmpEparam);
        }
        result.setLabel1(resultEparam);

        refEparam = reference.getLabel2();
        tmpEparam = exhibition.getLabel2();
        if (tmpEparam == null) {
            resultEparam = refEparam;
        } else {
            resultEparam = ExhibitionParam.combine(refEparam, tmpEparam);
        }
        result.setLabel2(resultEparam);

        return result;
    }

    /**
     * Fixed by the constructor; when true, every setter, save and delete throws
     * UnsupportedOperationException.
     */
    private final boolean readOnly;
    private Integer id;
    private NamedColor bgColor;
    /**
     * modified: there are changes not yet written. linked: a stored row with this id exists. The
     * DAO reads and updates both.
     */
    private boolean modified, linked;
    private MediaType mediaType;
    private String mediaPath;
    private ExhibitionParam description;
    private ExhibitionParam barcode;
    private ExhibitionParam price1;
    private ExhibitionParam price2;
    private ExhibitionParam label1;
    private ExhibitionParam label2;
    /**
     * gtin through numLote are set only by the second constructor and their plain setters. They
     * are not persisted, serialized, cloned or combined.
     */
    private ExhibitionParam gtin;
    private ExhibitionParam regAnvisa;
    private ExhibitionParam numAnvisa;
    private ExhibitionParam codSerial;
    private ExhibitionParam numSerial;
    private ExhibitionParam dateVal;
    private ExhibitionParam data;
    private ExhibitionParam lote;
    private ExhibitionParam numLote;


    /**
     * Builds a read-only instance
     */
    public Exhibition(NamedColor bgColor, MediaType mediaType,
            String mediaPath, ExhibitionParam description,
            ExhibitionParam barcode, ExhibitionParam price1,
            ExhibitionParam price2, ExhibitionParam label1,
            ExhibitionParam label2) {

        this.readOnly = true;
        this.bgColor = bgColor;
        this.mediaType = mediaType;
        this.mediaPath = mediaPath;

        if (!description.isReadOnly()) {
            throw new IllegalArgumentException(
                    "Expected read-only instance arg for description");
        }
        this.description = description;

        if (!barcode.isReadOnly()) {
            throw new IllegalArgumentException(
                    "Expected read-only instance arg for barcode");
        }
        this.barcode = barcode;

        if (!price1.isReadOnly()) {
            throw new IllegalArgumentException(
                    "Expected read-only instance arg for price1");
        }
        this.price1 = price1;

        if (!price2.isReadOnly()) {
            throw new IllegalArgumentException(
                    "Expected read-only instance arg for price2");
        }
        this.price2 = price2;

        if (!label1.isReadOnly()) {
            throw new IllegalArgumentException(
                    "Expected read-only instance arg for label1");
        }
        this.label1 = label1;

        if (!label2.isReadOnly()) {
            throw new IllegalArgumentException(
                    "Expected read-only instance arg for label2");
        }
        this.label2 = label2;
    }

    /**
     * Read-only as well, but it does not check whether the params are read-only. mediaType,
     * mediaPath, label1 and label2 stay null.
     */
    public Exhibition(NamedColor bgColor,
			ExhibitionParam description, ExhibitionParam price1,
			ExhibitionParam price2, ExhibitionParam gtin, ExhibitionParam barcode,
			ExhibitionParam regAnvisa, ExhibitionParam numAnvisa,
			ExhibitionParam codSerial, ExhibitionParam numSerial,
			ExhibitionParam dateVal, ExhibitionParam data,
			ExhibitionParam lote, ExhibitionParam numLote) {
    	
    	this.readOnly = true;
    	this.bgColor = bgColor;
    	this.gtin = gtin;
    	this.regAnvisa = regAnvisa;
    	this.numAnvisa = numAnvisa;
    	this.codSerial = codSerial;
    	this.numSerial = numSerial;
    	this.dateVal = dateVal;
    	this.data = data;
    	this.lote = lote;
    	this.numLote = numLote;

    	this.description = description;
    	this.barcode = barcode;
    	this.price1 = price1;
    	this.price2 = price2;
    	
	}

	/**
     * Builds an empty Exhibition
     */
    public Exhibition() {

        this.readOnly = false;

        this.setModified(true);
        this.setLinked(false);
    }

    /**
     * Creates a exhibition from a serialized property string
     *
     * @param propertyString The properties string
     */
    public Exhibition(String propertyString) {

        this();

        // Setup properties; trailing empty tokens are kept
        String[] tokens = propertyString.split(Pattern.quote(
                Exhibition.PROPERTY_DELIMITER), -1);

        for (int i = 0; i <= PROPERTY_COL_LABEL2; i++) {
            String token = tokens[i];

            switch (i) {
            case Exhibition.PROPERTY_COL_BG_COLOR:
                // The color token is a short id resolved through NamedColor.fromId, unlike the
                // database path, which goes through Palette. A token that is not a number throws
                // NumberFormatException.
                this.bgColor = token.isEmpty() ? null
                        : NamedColor.fromId(Short.parseShort(
                                                token));
                break;
            case Exhibition.PROPERTY_COL_MEDIA_TYPE:
                // Must match a constant name exactly, or valueOf throws IllegalArgumentException.
                this.mediaType = token.isEmpty() ? null
                        : Exhibition.MediaType.valueOf(token);
                break;
            case Exhibition.PROPERTY_COL_MEDIA_PATH:
                this.mediaPath = token.isEmpty() ? null : token;
                break;
            case Exhibition.PROPERTY_COL_DESCRIPTION:
                this.description = token.isEmpty() ? null
                        : new ExhibitionParam(token);
                break;
            case Exhibition.PROPERTY_COL_BARCODE:
                this.barcode = token.isEmpty() ? null
                        : new ExhibitionParam(token);
                break;
            case Exhibition.PROPERTY_COL_PRICE1:
                this.price1 = token.isEmpty() ? null
                        : new ExhibitionParam(token);
                break;
            case Exhibition.PROPERTY_COL_PRICE2:
                this.price2 = token.isEmpty() ? null
                        : new ExhibitionParam(token);
                break;
            case Exhibition.PROPERTY_COL_LABEL1:
                this.label1 = token.isEmpty() ? null
                        : new ExhibitionParam(token);
                break;
            case Exhibition.PROPERTY_COL_LABEL2:
                this.label2 = token.isEmpty() ? null
                        : new ExhibitionParam(token);
                break;
            }
        }
    }

    /**
     * Builds an editable instance from the current row of rs. It marks the instance unchanged and
     * linked because its values match what is stored.
     */
    Exhibition(JdbcResultSet rs) {
        this.readOnly = false;

        this.id = rs.getInt(Exhibition.COL_PK_EXHIB_ID);
        this.bgColor = Palette.getInstance().getColor(rs.getShort(
                Exhibition.COL_BG_COLOR));
        this.mediaType = rs.getEnum(Exhibition.MediaType.class,
                Exhibition.COL_MEDIA_TYPE);
        this.mediaPath = rs.getString(Exhibition.COL_MEDIA_PATH);

        this.description = ExhibitionParam.get(rs.getInt(
                Exhibition.COL_FK_DESCRIPTION));
        this.barcode = ExhibitionParam.get(rs.getInt(
                Exhibition.COL_FK_BARCODE));
        this.price1 = ExhibitionParam.get(rs.getInt(
                Exhibition.COL_FK_PRICE_1));
        this.price2 = ExhibitionParam.get(rs.getInt(
                Exhibition.COL_FK_PRICE_2));
        this.label1 = ExhibitionParam.get(rs.getInt(
                Exhibition.COL_FK_LABEL_1));
        this.label2 = ExhibitionParam.get(rs.getInt(
                Exhibition.COL_FK_LABEL_2));

        // boolean fields
        this.setModified(false);
        this.setLinked(true);
    }

    /**
     * Guards every mutator, including the private flag setters. That is why read-only instances
     * cannot be saved, deleted or linked.
     */
    private void throwIfReadOnly() {

        if (this.readOnly) {
            throw new UnsupportedOperationException(
                    "Instance is read-only");
        }
    }

    /**
     * Gets the Exhibition id
     *
     * @return The exhibition id
     */
    public Integer getId() {

        return this.id;
    }

    /**
     * Private: only the DAO, through create and delete, assigns ids.
     */
    private void setId(Integer id) {

        this.throwIfReadOnly();

        this.id = id;
    }

    public boolean isModified() {

        return this.modified;
    }

    private void setModified(boolean modified) {

        this.throwIfReadOnly();

        this.modified = modified;
    }

    public boolean isLinked() {

        return this.linked;
    }

    private void setLinked(boolean linked) {

        this.throwIfReadOnly();

        this.linked = linked;
    }

    /**
     * Returns this Exhibition's background color.
     *
     * @return The Exhibition's background color
     */
    public NamedColor getBgColor() {

        return this.bgColor;
    }

    /**
     * Sets this Exhibition's background color.
     *
     * @param bgColor The new background color
     * @return This Exhibition
     */
    public Exhibition setBgColor(NamedColor bgColor) {

        this.throwIfReadOnly();

        if (!Objects.equals(this.bgColor, bgColor)) {

            this.bgColor = bgColor;
            this.setModified(true);
        }

        return this;
    }

    /**
     * Returns this Exhibition's media type.
     *
     * @return The Exhibition's media type
     */
    public Exhibition.MediaType getMediaType() {

        return this.mediaType;
    }

    /**
     * Sets this Exhibition's media type
     *
     * @param mediaType The media type
     * @return This Exhibition
     */
    public Exhibition setMediaType(Exhibition.MediaType mediaType) {

        this.throwIfReadOnly();

        if (!Objects.equals(this.mediaType, mediaType)) {

            this.mediaType = mediaType;
            this.setModified(true);
        }

        return this;
    }

    /**
     * Returns this Exhibition's media path.
     *
     * @return The Exhibition's media path
     */
    public String getMediaPath() {

        return this.mediaPath;
    }

    /**
     * Sets this Exhibition's media path
     *
     * @param mediaPath The media path
     * @return This Exhibition
     */
    public Exhibition setMediaPath(String mediaPath) {

        this.throwIfReadOnly();

        if (!Objects.equals(this.mediaPath, mediaPath)) {

            this.mediaPath = mediaPath;
            this.setModified(true);
        }

        return this;
    }

    /**
     * Returns the description param
     *
     * @return description param
     */
    public ExhibitionParam getDescription() {

        return this.description;
    }

    /**
     * Define the description param
     *
     * @param description the new description param
     * @return this Exhibition
     */
    public Exhibition setDescription(ExhibitionParam description) {

        // Replacing the param marks this exhibition modified; changes made inside the param object
        // itself do not.
        this.throwIfReadOnly();

        if (!Objects.equals(this.description, description)) {

            this.description = description;
            this.setModified(true);
        }

        return this;
    }

    /**
     * Returns the barcode param
     *
     * @return barcode param
     */
    public ExhibitionParam getBarcode() {

        return this.barcode;
    }

    /**
     * Define the barcode param
     *
     * @param barcode the new barcode param
     * @return this Exhibition
     */
    public Exhibition setBarcode(ExhibitionParam barcode) {

        this.throwIfReadOnly();

        if (!Objects.equals(this.barcode, barcode)) {

            this.barcode = barcode;
            this.setModified(true);
        }

        return this;
    }

    /**
     * Returns the first price param
     *
     * @return price1 param
     */
    public ExhibitionParam getPrice1() {

        return this.price1;
    }

    /**
     * Define the first price param
     *
     * @param price1 the new price1 param
     * @return this Exhibition
     */
    public Exhibition setPrice1(ExhibitionParam price1) {

        this.throwIfReadOnly();

        if (!Objects.equals(this.price1, price1)) {

            this.price1 = price1;
            this.setModified(true);
        }

        return this;
    }

    /**
     * Returns the second price param
     *
     * @return price2 param
     */
    public ExhibitionParam getPrice2() {

        return this.price2;
    }

    /**
     * Define the second price param
     *
     * @param price2 the new price2 param
     * @return this Exhibition
     */
    public Exhibition setPrice2(ExhibitionParam price2) {

        this.throwIfReadOnly();

        if (!Objects.equals(this.price2, price2)) {

            this.price2 = price2;
            this.setModified(true);
        }

        return this;
    }

    /**
     * Returns the first label param
     *
     * @return label1 param
     */
    public ExhibitionParam getLabel1() {

        return this.label1;
    }

    /**
     * Define the first label param
     *
     * @param label1 the new label1 param
     * @return this Exhibition
     */
    public Exhibition setLabel1(ExhibitionParam label1) {

        this.throwIfReadOnly();

        if (!Objects.equals(this.label1, label1)) {

            this.label1 = label1;
            this.setModified(true);
        }

        return this;
    }

    /**
     * Returns the second label param
     *
     * @return label2 param
     */
    public ExhibitionParam getLabel2() {

        return this.label2;
    }

    /**
     * Define the second label param
     *
     * @param label2 the new label2 param
     * @return this Exhibition
     */
    public Exhibition setLabel2(ExhibitionParam label2) {

        this.throwIfReadOnly();

        if (!Objects.equals(this.label2, label2)) {

            this.label2 = label2;
            this.setModified(true);
        }

        return this;
    }

    /**
     * Returns whether this Exhibition equals the other.
     * <p>
     * Only the Exhibition IDs are compared for that purpose.
     *
     * @return true / false
     */
    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }

        try {
            Exhibition other = (Exhibition) obj;

            return Objects.equals(this.getId(), other.getId());
        } catch (ClassCastException ex) {

            return false;
        }
    }

    /**
     * Forces modified to true so that the DAO's early return for unchanged instances never skips
     * the write. It needs a DAO to be set.
     */
    public void save() {

        this.throwIfReadOnly();

        this.setModified(true);

        Exhibition.getCurrentDao().save(this);
    }

    /**
     * Does nothing on an unlinked instance instead of letting the DAO throw. A read-only instance
     * still throws.
     */
    public void delete() {

        this.throwIfReadOnly();

        if (this.isLinked()) {
            Exhibition.getCurrentDao().delete(this);
        }
    }

    /**
     * Returns a new editable, unlinked copy without the id, so saving it inserts a separate row.
     * Params are cloned rather than shared, and a null param stays null.
     */
    @Override
    public Exhibition clone() {
        Exhibition e = new Exhibition();
        ExhibitionParam ep;

        e.setBgColor(this.getBgColor());
        e.setMediaType(this.getMediaType());
        e.setMediaPath(this.getMediaPath());

        ep = this.getDescription();
        e.setDescription(ep != null ? ep.clone() : null);
        ep = this.getBarcode();
        e.setBarcode(ep != null ? ep.clone() : null);
        ep = this.getLabel1();
        e.setLabel1(ep != null ? ep.clone() : null);
        ep = this.getLabel2();
        e.setLabel2(ep != null ? ep.clone() : null);
        ep = this.getPrice1();
        e.setPrice1(ep != null ? ep.clone() : null);
        ep = this.getPrice2();
        e.setPrice2(ep != null ? ep.clone() : null);

        return e;
    }

    /**
     * Returns a string containing the serialized properties for this instance.
     *
     * @return the serialized properties
     */
    public String getPropertyString() {

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i <= PROPERTY_COL_LABEL2; i++) {
            if (i > 0) {
                sb.append(Exhibition.PROPERTY_DELIMITER);
            }

            switch (i) {
            case Exhibition.PROPERTY_COL_BG_COLOR:
                // Uses NamedColor.getId, which matches the NamedColor.fromId parse in the String
                // constructor.
                sb.append(this.getBgColor() == null ? "" : this.getBgColor().
                        getId());
                break;
            case Exhibition.PROPERTY_COL_MEDIA_TYPE:
                sb.append(this.getMediaType() == null ? "" : this.getMediaType().
                        name());
                break;
            case Exhibition.PROPERTY_COL_MEDIA_PATH:
                sb.append(this.getMediaPath() == null ? "" : this.getMediaPath());
                break;
            case Exhibition.PROPERTY_COL_DESCRIPTION:
                sb.append(this.getDescription() == null ? "" : this.getDescription().
                        getPropertyString());
                break;
            case Exhibition.PROPERTY_COL_BARCODE:
                sb.append(this.getBarcode() == null ? "" : this.getBarcode().
                        getPropertyString());
                break;
            case Exhibition.PROPERTY_COL_PRICE1:
                sb.append(this.getPrice1() == null ? "" : this.getPrice1().
                        getPropertyString());
                break;
            case Exhibition.PROPERTY_COL_PRICE2:
                sb.append(this.getPrice2() == null ? "" : this.getPrice2().
                        getPropertyString());
                break;
            case Exhibition.PROPERTY_COL_LABEL1:
                sb.append(this.getLabel1() == null ? "" : this.getLabel1().
                        getPropertyString());
                break;
            case Exhibition.PROPERTY_COL_LABEL2:
                sb.append(this.getLabel2() == null ? "" : this.getLabel2().
                        getPropertyString());
                break;
            }
        }

        return sb.toString();
    }
    
    public ExhibitionParam getGTIN() {
		return gtin;
	}

	/**
	 * Unlike the setters above, these skip the read-only check and leave the modified flag
	 * untouched.
	 */
	public void setGTIN(ExhibitionParam gTIN) {
		this.gtin = gTIN;
	}

	public ExhibitionParam getRegAnvisa() {
		return regAnvisa;
	}

	public void setRegAnvisa(ExhibitionParam regAnvisa) {
		this.regAnvisa = regAnvisa;
	}

	public ExhibitionParam getNumAnvisa() {
		return numAnvisa;
	}

	public void setNumAnvisa(ExhibitionParam numAnvisa) {
		this.numAnvisa = numAnvisa;
	}

	public ExhibitionParam getCodSerial() {
		return codSerial;
	}

	public void setCodSerial(ExhibitionParam codSerial) {
		this.codSerial = codSerial;
	}

	public ExhibitionParam getNumSerial() {
		return numSerial;
	}

	public void setNumSerial(ExhibitionParam numSerial) {
		this.numSerial = numSerial;
	}

	public ExhibitionParam getDateVal() {
		return dateVal;
	}

	public void setDateVal(ExhibitionParam dateVal) {
		this.dateVal = dateVal;
	}

	public ExhibitionParam getData() {
		return data;
	}

	public void setData(ExhibitionParam data) {
		this.data = data;
	}

	public ExhibitionParam getLote() {
		return lote;
	}

	public void setLote(ExhibitionParam lote) {
		this.lote = lote;
	}

	public ExhibitionParam getNumLote() {
		return numLote;
	}

	public void setNumLote(ExhibitionParam numLote) {
		this.numLote = numLote;
	}

    
}
