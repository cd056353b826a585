/*
 * Maps an exhibition record (background color, media type, media path and six references to
 * exhibition params) to rows of the EXHIBITION table and to a pipe-separated property string. A
 * mutable instance tracks whether it has a stored row (linked) and whether it has changed since it
 * was last written (modified). A read-only instance rejects every mutation. Persistence goes
 * through one static DAO installed with setCurrentDao, which also creates the table; the static
 * get and the instance save and delete route to it and throw until it is installed. Before writing
 * its own row, the DAO saves the six params so their ids can fill the foreign-key columns.
 */
package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.util.NamedColor;
import br.com.alvonia.tc.server.util.Palette;
import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;
import br.com.alvonia.tc.server.util.jdbc.JdbcStatment;

import java.util.Objects;
import java.util.regex.Pattern;

public class Exhibition {
    /**
     * Positions of each field in the property string. The parse loop and the format loop both run
     * from 0 up to PROPERTY_COL_LABEL2 inclusive, so a new field must take the next index and both
     * loop bounds move with it.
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
     * Quoted with Pattern.quote before splitting, because a bare | is regex alternation of two
     * empty patterns and would split the string between every character.
     */
    private static final String PROPERTY_DELIMITER = "|";
    
    /**
     * Table and column names from which every SQL statement here is built. The six FK columns hold
     * EPARAMS_ID values of EXHIB_PARAMS rows, as declared in init.
     */
    final static String TABLE_EXHIB = "EXHIBITION";
    
    final static String COL_PK_EXHIB_ID = "EXHIB_ID";
    final static String COL_BG_COLOR = "BACKGROUND_COLOR";
    final static String COL_MEDIA_TYPE = "MEDIA_TYPE";
    final static String COL_MEDIA_PATH = "MEDIA_PATH";
    final static String COL_FK_DESCRIPTION = "DESCRIPTION";
    final static String COL_FK_BARCODE = "BARCODE";
    final static String COL_FK_PRICE_1 = "PRICE_1";
    final static String COL_FK_PRICE_2 = "PRICE_2";
    final static String COL_FK_LABEL_1 = "LABEL_1";
    final static String COL_FK_LABEL_2 = "LABEL_2";
    
    /**
     * The property-string constructor parses this with valueOf, so a token must match a constant
     * name exactly, case included, or an IllegalArgumentException is thrown.
     */
    public static enum MediaType {
        NONE, PREIMAGE, SERVER_IMAGE, TERMINAL_IMAGE
    }
    
    private static interface ExhibitionDao {
        /**
         * Recupera o Exhibition de {@code id} e todas as suas relações
         */
        Exhibition get(Integer id);
        void save(Exhibition exhibition);
        void delete(Exhibition exhibition);
        void init();
    }
    
    public static class H2ExhibitionDao implements ExhibitionDao {
        /**
         * Non-null, checked in the constructor; every statement of this DAO is prepared on it.
         */
        private final JdbcConnection connection;
        
        public H2ExhibitionDao(final JdbcConnection connection) {
            if (connection == null)
                throw new IllegalArgumentException("null connection");
            
            this.connection = connection;
        }
        
        public final JdbcConnection getConnection() {
            return connection;
        }

        @Override
        public Exhibition get(Integer id) {
            final JdbcConnection connection = this.getConnection();
            Exhibition instance;
            JdbcResultSet rs;
            JdbcStatment stmt;
            
            if (id == null)
                return null;
            
            String sql = String.format(
                    "SELECT * FROM %s WHERE %s = ?",
                    TABLE_EXHIB, COL_PK_EXHIB_ID);
            
            stmt = connection.prepareStatement(sql);
            stmt.set(1, id);
            rs = stmt.executeQuery();
            
            if (!rs.next())
                return null;
            
            instance = new Exhibition(rs);
            
            rs.close();
            stmt.close();
            
            return instance;
        }
        
        /**
         * Inserts a new row for an instance that has never been stored. Save calls this whenever
         * the instance is not linked.
         */
        private void __create(Exhibition exhibition) {
            final JdbcConnection connection = this.getConnection();
            
            // throws exception if bean is inconsistent
            if (exhibition.getId() != null)
                throw new IllegalArgumentException("Given bean has an ID");
            
            if (exhibition.isLinked())
                throw new IllegalArgumentException("Instance is linked");
            
            // execute saves for all params
            exhibition.getDescription().save();
            exhibition.getBarcode().save();
            exhibition.getPrice1().save();
            exhibition.getPrice2().save();
            exhibition.getLabel1().save();
            exhibition.getLabel2().save();
            
            String sql = new StringBuilder()
                    .append("INSERT INTO ").append(TABLE_EXHIB).append(" (")
                    .append(COL_BG_COLOR).append(",")
                    .append(COL_MEDIA_TYPE).append(",")
                    .append(COL_MEDIA_PATH).append(",")
                    .append(COL_FK_DESCRIPTION).append(",")
                    .append(COL_FK_BARCODE).append(",")
                    .append(COL_FK_PRICE_1).append(",")
                    .append(COL_FK_PRICE_2).append(",")
                    .append(COL_FK_LABEL_1).append(",")
                    .append(COL_FK_LABEL_2)
                    
                    .append(") VALUES (")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?").append(",")
                    .append("?")
                    .append(")")
                    .toString();
            
            JdbcStatment stmt = connection.prepareStatement(sql);
            
            // Placeholders follow the column order of the INSERT. The color is stored as its
            // palette id, and the result-set constructor maps it back through Palette.getColor.
            stmt.set(1, Palette.getInstance().getColorId(exhibition.getBgColor()));
            stmt.set(2, exhibition.getMediaType());
            stmt.set(3, exhibition.getMediaPath());
            stmt.set(4, exhibition.getDescription().getId());
            stmt.set(5, exhibition.getBarcode().getId());
            stmt.set(6, exhibition.getPrice1().getId());
            stmt.set(7, exhibition.getPrice2().getId());
            stmt.set(8, exhibition.getLabel1().getId());
            stmt.set(9, exhibition.getLabel2().getId());
            
            stmt.execute();
            
            // The primary key is AUTO_INCREMENT, so the id comes back as the single generated-key
            // row; next() must run before getInt to position on it.
            JdbcResultSet keyRs = stmt.getGeneratedKeys();
            keyRs.next();
            
            Integer generatedId = keyRs.getInt(1);
            
            keyRs.close();
            stmt.close();
            // From here on the instance counts as stored and unchanged, so a later save runs the
            // UPDATE path instead of inserting again.
            exhibition.__setId(generatedId);
            exhibition.__setModified(false);
            exhibition.__setLinked(true);
        }
        
        @Override
        public void save(Exhibition exhibition) {
            final JdbcConnection connection = this.getConnection();
            
            if (!exhibition.isModified())
                return;
            
            if (!exhibition.isLinked())
                this.__create(exhibition);
                
            // execute saves for all params
            exhibition.getDescription().save();
            exhibition.getBarcode().save();
            exhibition.getPrice1().save();
            exhibition.getPrice2().save();
            exhibition.getLabel1().save();
            exhibition.getLabel2().save();
            
            // Nine SET placeholders in the same column order as the INSERT, followed by one
            // placeholder for the id in the WHERE clause, which makes ten parameters in total.
            StringBuilder sqlFormat = new StringBuilder()
                    .append("UPDATE %s SET ")
                    .append("%s = ?").append(", ")
                    .append("%s = ?").append(", ")
                    .append("%s = ?").append(", ")
                    .append("%s = ?").append(", ")
                    .append("%s = ?").append(", ")
                    .append("%s = ?").append(", ")
                    .append("%s = ?").append(", ")
                    .append("%s = ?").append(", ")
                    .append("%s = ?")
                    .append("WHERE %s = ?");
            
            String sql = String.format(sqlFormat.toString(),
                    TABLE_EXHIB,
                    COL_BG_COLOR,
                    COL_MEDIA_TYPE,
                    COL_MEDIA_PATH,
                    COL_FK_DESCRIPTION,
                    COL_FK_BARCODE,
                    COL_FK_PRICE_1,
                    COL_FK_PRICE_2,
                    COL_FK_LABEL_1,
                    COL_FK_LABEL_2,
                    COL_PK_EXHIB_ID);
            
            JdbcStatment stmt = connection.prepareStatement(sql);

            
            stmt.set(1, Palette.getInstance().getColorId(exhibition.getBgColor()));
            stmt.set(2, exhibition.getMediaType());
            stmt.set(3, exhibition.getMediaPath());
            stmt.set(4, exhibition.getDescription().getId());
            stmt.set(5, exhibition.getBarcode().getId());
            stmt.set(6, exhibition.getPrice1().getId());
            stmt.set(7, exhibition.getPrice2().getId());
            stmt.set(8, exhibition.getLabel1().getId());
            stmt.set(9, exhibition.getLabel2().getId());
            // Parameter 10 selects the row; for a linked instance it is the generated id stored by
            // __create.
            stmt.set(10, exhibition.getId());
            
            stmt.execute();
            
            stmt.close();
            
            exhibition.__setModified(false);
        }

        @Override
        public void init() {
            if (!this.getConnection().getTableNames().contains(TABLE_EXHIB)) {
                // Columns in order: auto-increment id, INT color id, two VARCHAR(100) media
                // fields, then six INT param references. Only the DESCRIPTION reference is
                // declared ON DELETE CASCADE.
                StringBuilder sqlFormat = new StringBuilder()
                        .append("CREATE TABLE %s (")
                        .append("%s INT PRIMARY KEY AUTO_INCREMENT, ")
                        .append("%s INT, ")
                        .append("%s VARCHAR(100), ")
                        .append("%s VARCHAR(100), ")
                        .append("%s INT, ")
                        .append("%s INT, ")
                        .append("%s INT, ")
                        .append("%s INT, ")
                        .append("%s INT, ")
                        .append("%s INT, ")
                        .append("FOREIGN KEY(%s) REFERENCES %s(%s) ON DELETE CASCADE, ")
                        .append("FOREIGN KEY(%s) REFERENCES %s(%s), ")
                        .append("FOREIGN KEY(%s) REFERENCES %s(%s), ")
                        .append("FOREIGN KEY(%s) REFERENCES %s(%s), ")
                        .append("FOREIGN KEY(%s) REFERENCES %s(%s), ")
                        .append("FOREIGN KEY(%s) REFERENCES %s(%s) ")
                        .append(")");
                
                // The template has 29 placeholders: the table name, the id, the nine data columns
                // (11 so far), then three names for each of the six foreign keys (18 more).
                String sql = String.format(
                        sqlFormat.toString(),
                        TABLE_EXHIB,
                        COL_PK_EXHIB_ID,
                        COL_BG_COLOR,
                        COL_MEDIA_TYPE,
                        COL_MEDIA_PATH,
                        COL_FK_DESCRIPTION,
                        COL_FK_BARCODE,
                        COL_FK_PRICE_1,
                        COL_FK_PRICE_2,
                        COL_FK_LABEL_1,
                        COL_FK_LABEL_2,
                        COL_FK_DESCRIPTION, "EXHIB_PARAMS", "EPARAMS_ID",
                        COL_FK_BARCODE, "EXHIB_PARAMS", "EPARAMS_ID",
                        COL_FK_PRICE_1, "EXHIB_PARAMS", "EPARAMS_ID",
                        COL_FK_PRICE_2, "EXHIB_PARAMS", "EPARAMS_ID",
                        COL_FK_LABEL_1, "EXHIB_PARAMS", "EPARAMS_ID",
                        COL_FK_LABEL_2, "EXHIB_PARAMS", "EPARAMS_ID");
                
                JdbcStatment stmt = this.getConnection().prepareStatement(sql);
                
                stmt.execute();
                stmt.close();
            }
        }

        @Override
        public void delete(Exhibition exhibition) {
            if (!exhibition.isLinked())
                throw new IllegalArgumentException("Instance is not linked");
            
            // The params are deleted before the exhibition row. If the description delete removes
            // its EXHIB_PARAMS row, the ON DELETE CASCADE declared in init removes this exhibition
            // row with it. The remaining params then have no referencing row, and the DELETE below
            // matches nothing.
            exhibition.getDescription().delete();
            exhibition.getBarcode().delete();
            exhibition.getPrice1().delete();
            exhibition.getPrice2().delete();
            exhibition.getLabel1().delete();
            exhibition.getLabel2().delete();
            
            String sql = String.format("DELETE FROM %s WHERE %s = ?",
                    TABLE_EXHIB, COL_PK_EXHIB_ID);
            
            JdbcStatment stmt = this.getConnection().prepareStatement(sql);
            
            stmt.set(1, exhibition.getId());
            
            stmt.execute();
            
            // The instance is reset to the state of a new, unsaved bean, so a later save inserts
            // it again under a new id.
            exhibition.__setId(null);
            exhibition.__setModified(true);
            exhibition.__setLinked(false);
            
            stmt.close();
        }
        
        /**
         * Adds a constraint named CT_DESCRIPTION so that rows of PROD_EXHIB whose EXHIB_ID refers
         * to a deleted exhibition are deleted with it. The constraint name is fixed.
         */
        public void alterTableToCascade() {
            String sql = String.format("ALTER TABLE %s ADD CONSTRAINT CT_DESCRIPTION FOREIGN KEY(%s) REFERENCES %s(%s) ON DELETE CASCADE;",
                    "PROD_EXHIB",
                    "EXHIB_ID",
                    TABLE_EXHIB,
                    COL_PK_EXHIB_ID);
            
            JdbcStatment stmt = this.getConnection().prepareStatement(sql);
            
            stmt.execute();
            
            stmt.close();
        }
    }
    
    
    /**
     * Shared by every instance and by the static methods. Access goes through the synchronized
     * accessors below.
     */
    private static ExhibitionDao currentDao = null;
    
    /**
     * Throws until setCurrentDao has run. The cast cannot fail because setCurrentDao accepts only
     * H2ExhibitionDao.
     */
    public static synchronized H2ExhibitionDao getCurrentDao() {
        if (Exhibition.currentDao == null)
            throw new IllegalStateException("There is no DAO");
        
        return (H2ExhibitionDao)Exhibition.currentDao;
    }
    
    public static synchronized void setCurrentDao(H2ExhibitionDao dao) {
        if (dao == null)
            throw new IllegalArgumentException("DAO cannot be null");
        
        Exhibition.currentDao = dao;
        // Installing a DAO runs init at once, so the EXHIBITION table exists before any get, save
        // or delete.
        Exhibition.currentDao.init();
    }
    
    // Static methods
    public static synchronized Exhibition get(Integer id) {
        // Returns null for a null id or a missing row, as H2ExhibitionDao.get does.
        return Exhibition.getCurrentDao().get(id);
    }
    
    /**
     * Overlays exhibition onto reference field by field. A null field in exhibition takes the
     * reference value, and a non-null param is merged with ExhibitionParam.combine. For example,
     * if exhibition has only mediaPath set, the result carries that path and every other value
     * from reference.
     */
    public static synchronized Exhibition combine(Exhibition reference, Exhibition exhibition)
    {
        // With no overlay the reference object itself is returned, not a copy. In every other case
        // reference must be non-null, because its params are read unconditionally.
        if (exhibition == null)
            return reference;
        
        Exhibition result;
        ExhibitionParam refEparam, tmpEparam, resultEparam;
        
        // The result is a new mutable instance with no id and no link, so saving it inserts a
        // fresh row rather than changing either input.
        result = new Exhibition();
        result.setBgColor(exhibition.getBgColor()==null ? reference.getBgColor() : exhibition.getBgColor());
        result.setMediaType(exhibition.getMediaType()==null ? reference.getMediaType() : exhibition.getMediaType());
        result.setMediaPath(exhibition.getMediaPath()==null ? reference.getMediaPath() : exhibition.getMediaPath());
        
        refEparam = reference.getDescription();
        tmpEparam = exhibition.getDescription();
        resultEparam = tmpEparam==null ? refEparam : ExhibitionParam.combine(refEparam, tmpEparam);
        result.setDescription(resultEparam);
        
        refEparam = reference.getBarcode();
        tmpEparam = exhibition.getBarcode();
        resultEparam = tmpEparam==null ? refEparam : ExhibitionParam.combine(refEparam, tmpEparam);
        result.setBarcode(resultEparam);
        
        refEparam = reference.getPrice1();
        tmpEparam = exhibition.getPrice1();
        resultEparam = tmpEparam==null ? refEparam : ExhibitionParam.combine(refEparam, tmpEparam);
        result.setPrice1(resultEparam);
        
        refEparam = reference.getPrice2();
        tmpEparam = exhibition.getPrice2();
        resultEparam = tmpEparam==null ? refEparam : ExhibitionParam.combine(refEparam, tmpEparam);
        result.setPrice2(resultEparam);
        
        refEparam = reference.getLabel1();
        tmpEparam = exhibition.getLabel1();
        resultEparam = tmpEparam==null ? refEparam : ExhibitionParam.combine(refEparam, tmpEparam);
        result.setLabel1(resultEparam);
        
        refEparam = reference.getLabel2();
        tmpEparam = exhibition.getLabel2();
        resultEparam = tmpEparam==null ? refEparam : ExhibitionParam.combine(refEparam, tmpEparam);
        result.setLabel2(resultEparam);
        
        return result;
    }
    
    /**
     * Set only by the nine-argument constructor. Every setter, the private state setters, save and
     * delete throw on such an instance.
     */
    private final boolean readOnly;
    /**
     * Linked means a database row exists for this instance. Modified tells DAO save whether any
     * write is needed.
     */
    private boolean modified, linked;
    private Integer id;
    private NamedColor bgColor;
    private MediaType mediaType;
    private String mediaPath;
    /**
     * References to rows of EXHIB_PARAMS. Persistence requires all six to be non-null, while the
     * property string allows any of them to be null.
     */
    private ExhibitionParam description, barcode, price1, price2, label1, label2;
    
    /**
     * Não cria uma nova entidade! Constrói uma instância read-only
     * de uma entidade existente.
     */
    public Exhibition(NamedColor bgColor, MediaType mediaType, String mediaPath,
            ExhibitionParam description, ExhibitionParam barcode, ExhibitionParam price1,
            ExhibitionParam price2, ExhibitionParam label1, ExhibitionParam label2) {
        this.readOnly = true;
        this.bgColor = bgColor;
        this.mediaType = mediaType;
        this.mediaPath = mediaPath;
        
        // Each param must be non-null and itself read-only, or construction fails. The color and
        // media fields are not checked, and id, modified and linked stay at null and false.
        if (!description._isReadOnly())
            throw new IllegalArgumentException("Expected read-only instance arg for description");
        else
            this.description = description;
        if (!barcode._isReadOnly())
            throw new IllegalArgumentException("Expected read-only instance arg for barcode");
        else
            this.barcode = barcode;
        if (!price1._isReadOnly())
            throw new IllegalArgumentException("Expected read-only instance arg for price1");
        else
            this.price1 = price1;
        if (!price2._isReadOnly())
            throw new IllegalArgumentException("Expected read-only instance arg for price2");
        else
            this.price2 = price2;
        if (!label1._isReadOnly())
            throw new IllegalArgumentException("Expected read-only instance arg for label1");
        else
            this.label1 = label1;
        if (!label2._isReadOnly())
            throw new IllegalArgumentException("Expected read-only instance arg for label2");
        else
            this.label2 = label2;
    }
    
    /**
     * A new bean starts as modified and not linked, so its first save inserts a row.
     */
    public Exhibition() {
        this.readOnly = false;
        this.__setModified(true);
        this.__setLinked(false);
    }
    
    /**
     * Constrói a partir de uma string de propriedades separadas por {@code |}.
     */
    public Exhibition(String propertyString) {
        // Starts from the no-argument constructor, so the parsed instance is unsaved and marked
        // modified.
        this();
        
        // The -1 limit keeps trailing empty fields. An all-null instance formats as "||||||||" (8
        // delimiters), which must split into 9 empty tokens so that tokens[8] exists. A string
        // with fewer than 9 fields throws ArrayIndexOutOfBoundsException.
        String[] tokens = propertyString.split(Pattern.quote(PROPERTY_DELIMITER), -1);
        
        // Empty tokens become null fields, mirroring getPropertyString, which writes an empty
        // string for each null field.
        for (int i=0; i<=PROPERTY_COL_LABEL2; i++) {
            String token = tokens[i];
            
            switch (i) {
                case PROPERTY_COL_BG_COLOR:
                    // The color token is the NamedColor id written by getPropertyString and is
                    // parsed as a short; a non-numeric token throws NumberFormatException.
                    this.bgColor = token.isEmpty() ? null : NamedColor.fromId(Short.parseShort(token));
                    break;
                    
                case PROPERTY_COL_MEDIA_TYPE:
                    this.mediaType = token.isEmpty() ? null : MediaType.valueOf(token);
                    break;
                    
                case PROPERTY_COL_MEDIA_PATH:
                    this.mediaPath = token.isEmpty() ? null : token;
                    break;
                    
                case PROPERTY_COL_DESCRIPTION:
                    // Each param is rebuilt from its own property string by the ExhibitionParam
                    // string constructor.
                    this.description = token.isEmpty() ? null : new ExhibitionParam(token);
                    break;
                    
                case PROPERTY_COL_BARCODE:
                    this.barcode = token.isEmpty() ? null : new ExhibitionParam(token);
                    break;
                    
                case PROPERTY_COL_PRICE1:
                    this.price1 = token.isEmpty() ? null : new ExhibitionParam(token);
                    break;
                    
                case PROPERTY_COL_PRICE2:
                    this.price2 = token.isEmpty() ? null : new ExhibitionParam(token);
                    break;
                    
                case PROPERTY_COL_LABEL1:
                    this.label1 = token.isEmpty() ? null : new ExhibitionParam(token);
                    break;
                    
                case PROPERTY_COL_LABEL2:
                    this.label2 = token.isEmpty() ? null : new ExhibitionParam(token);
                    break;
            }
        }
    }
    
    /**
     * Reads the row the result set is currently on, so the caller must already have advanced it
     * with next().
     */
    Exhibition(JdbcResultSet rs) {
        this.readOnly = false;
        this.id = rs.getInt(COL_PK_EXHIB_ID);
        // The stored color id is resolved through the shared Palette, the reverse of the
        // getColorId call used when writing.
        this.bgColor = Palette.getInstance().getColor(rs.getShort(COL_BG_COLOR));
        this.mediaType = rs.getEnum(MediaType.class, COL_MEDIA_TYPE);
        this.mediaPath = rs.getString(COL_MEDIA_PATH);
        // Each foreign key triggers a separate lookup through ExhibitionParam.get.
        this.description = ExhibitionParam.get(rs.getInt(COL_FK_DESCRIPTION));
        this.barcode = ExhibitionParam.get(rs.getInt(COL_FK_BARCODE));
        this.price1 = ExhibitionParam.get(rs.getInt(COL_FK_PRICE_1));
        this.price2 = ExhibitionParam.get(rs.getInt(COL_FK_PRICE_2));
        this.label1 = ExhibitionParam.get(rs.getInt(COL_FK_LABEL_1));
        this.label2 = ExhibitionParam.get(rs.getInt(COL_FK_LABEL_2));
        
        // The object now mirrors a stored row, so save is a no-op until a setter changes
        // something.
        this.__setModified(false);
        this.__setLinked(true);
    }
    
    /**
     * Guard called first by every mutator and by save and delete.
     */
    private void __throwIfReadOnly() {
        if (this.readOnly)
            throw new UnsupportedOperationException("Instance is read-only");
    }
    
    public Integer getId() {
        return this.id;
    }
    
    /**
     * Private, so only the DAO and constructors change the identity; it throws on a read-only
     * instance like every other mutator.
     */
    private void __setId(Integer id) {
        this.__throwIfReadOnly();
        this.id = id;
    }
    
    public boolean isModified() {
        return this.modified;
    }
    
    private void __setModified(boolean modified) {
        this.__throwIfReadOnly();
        this.modified = modified;
    }
    
    public boolean isLinked() {
        return this.linked;
    }
    
    private void __setLinked(boolean linked) {
        this.__throwIfReadOnly();
        this.linked = linked;
    }
    
    // Object attributes
    public NamedColor getBgColor() {
        return this.bgColor;
    }
    
    /**
     * Marks the instance modified only when the value really differs by Objects.equals. Setting
     * the same value twice leaves the modified flag untouched.
     */
    public Exhibition setBgColor(NamedColor bgColor) {
        this.__throwIfReadOnly();
        
        if (!Objects.equals(this.bgColor, bgColor)) {
            this.bgColor = bgColor;
            this.__setModified(true);
        }
        
        return this;
    }
    
    public MediaType getMediaType() {
        return this.mediaType;
    }
    
    public Exhibition setMediaType(MediaType mediaType) {
        this.__throwIfReadOnly();
        
        if (!Objects.equals(this.mediaType, mediaType)) {
            this.mediaType = mediaType;
            this.__setModified(true);
        }
        
        return this;
    }
    
    public String getMediaPath() {
        return this.mediaPath;
    }
    
    public Exhibition setMediaPath(String mediaPath) {
        this.__throwIfReadOnly();
        
        if (!Objects.equals(this.mediaPath, mediaPath)) {
            this.mediaPath = mediaPath;
            this.__setModified(true);
        }
        
        return this;
    }
    
    // Relations
    public ExhibitionParam getDescription() {
        return this.description;
    }
    
    public Exhibition setDescription(ExhibitionParam description) {
        this.__throwIfReadOnly();
        
        // Param equality is decided by ExhibitionParam.equals, so replacing a param with an equal
        // one does not mark this exhibition modified.
        if (!Objects.equals(this.description, description)) {
            this.description = description;
            this.__setModified(true);
        }
        
        return this;
    }
    
    public ExhibitionParam getBarcode() {
        return this.barcode;
    }
    
    public Exhibition setBarcode(ExhibitionParam barcode) {
        this.__throwIfReadOnly();
        
        if (!Objects.equals(this.barcode, barcode)) {
            this.barcode = barcode;
            this.__setModified(true);
        }
        
        return this;
    }
    
    public ExhibitionParam getPrice1() {
        return this.price1;
    }
    
    public Exhibition setPrice1(ExhibitionParam price1) {
        this.__throwIfReadOnly();
        
        if (!Objects.equals(this.price1, price1)) {
            this.price1 = price1;
            this.__setModified(true);
        }
        
        return this;
    }
    
    public ExhibitionParam getPrice2() {
        return this.price2;
    }
    
    public Exhibition setPrice2(ExhibitionParam price2) {
        this.__throwIfReadOnly();
        
        if (!Objects.equals(this.price2, price2)) {
            this.price2 = price2;
            this.__setModified(true);
        }
        
        return this;
    }
    
    public ExhibitionParam getLabel1() {
        return this.label1;
    }
    
    public Exhibition setLabel1(ExhibitionParam label1) {
        this.__throwIfReadOnly();
        
        if (!Objects.equals(this.label1, label1)) {
            this.label1 = label1;
            this.__setModified(true);
        }
        
        return this;
    }
    
    public ExhibitionParam getLabel2() {
        return this.label2;
    }
    
    public Exhibition setLabel2(ExhibitionParam label2) {
        this.__throwIfReadOnly();
        
        if (!Objects.equals(this.label2, label2)) {
            this.label2 = label2;
            this.__setModified(true);
        }
        
        return this;
    }

    /**
     * Identity is the database id alone. Two unsaved instances (both ids null) are therefore
     * equal, and an object of any other class is not.
     */
    @Override
    public boolean equals(Object obj) {
        Exhibition other;
        
        if (obj == null)
            return false;
        
        try {
            other = (Exhibition)obj;
        } catch (ClassCastException ex) {
            return false;
        }
        
        return Objects.equals(this.getId(), other.getId());
    }
    
    /**
     * Forces the modified flag on, so the DAO never takes its early return for unchanged instances
     * on this path, and writes even when nothing changed.
     */
    public void save() {
        this.__throwIfReadOnly();
        __setModified(true);
        Exhibition.getCurrentDao().save(this);
    }
    
    /**
     * Does nothing for an unlinked instance instead of letting the DAO throw.
     */
    public void delete() {
        this.__throwIfReadOnly();
        
        if (this.isLinked())
            Exhibition.getCurrentDao().delete(this);
    }
    
    @Override
    public Exhibition clone() {
        Exhibition e = new Exhibition();
        ExhibitionParam ep;
        
        e.setBgColor(this.getBgColor());
        e.setMediaType(this.getMediaType());
        e.setMediaPath(this.getMediaPath());
        
        ep = this.getDescription();
        e.setDescription(ep!=null ? ep.clone() : null);
        
        ep = this.getBarcode();
        e.setBarcode(ep!=null ? ep.clone() : null);
        
        ep = this.getLabel1();
        e.setLabel1(ep!=null ? ep.clone() : null);
        
        ep = this.getLabel2();
        e.setLabel2(ep!=null ? ep.clone() : null);
        
        ep = this.getPrice1();
        e.setPrice1(ep!=null ? ep.clone() : null);
        
        ep = this.getPrice2();
        e.setPrice2(ep!=null ? ep.clone() : null);
        
        return e;
    }
    
    /**
     * Writes the nine fields in index order, separated by |, with an empty string for each null
     * field; the String constructor parses this format back. For example, with only mediaType NONE
     * set, the result is "|NONE|||||||".
     */
    public String getPropertyString() {
        final StringBuilder sb = new StringBuilder();
        
        for (int i=0; i<=PROPERTY_COL_LABEL2; i++) {
            // A delimiter precedes every field except the first, so 9 fields always produce
            // exactly 8 delimiters.
            if (i > 0)
                sb.append(PROPERTY_DELIMITER);
            
            switch (i) {
                case PROPERTY_COL_BG_COLOR:
                    // Writes the NamedColor id, which the String constructor reads back with
                    // Short.parseShort and NamedColor.fromId.
                    sb.append(this.getBgColor()==null ? "" : this.getBgColor().getId());
                    break;
                    
                case PROPERTY_COL_MEDIA_TYPE:
                    sb.append(this.getMediaType()==null ? "" : this.getMediaType().name());
                    break;
                    
                case PROPERTY_COL_MEDIA_PATH:
                    sb.append(this.getMediaPath()==null ? "" : this.getMediaPath());
                    break;
                    
                case PROPERTY_COL_DESCRIPTION:
                    // The param contributes its own property string; this format has no escaping,
                    // so whatever that string contains becomes part of this one unchanged.
                    sb.append(this.getDescription()==null ? "" : this.getDescription().getPropertyString());
                    break;
                case PROPERTY_COL_BARCODE:
                    sb.append(this.getBarcode()==null ? "" : this.getBarcode().getPropertyString());
                    break;
                case PROPERTY_COL_PRICE1:
                    sb.append(this.getPrice1()==null ? "" : this.getPrice1().getPropertyString());
                    break;
                case PROPERTY_COL_PRICE2:
                    sb.append(this.getPrice2()==null ? "" : this.getPrice2().getPropertyString());
                    break;
                case PROPERTY_COL_LABEL1:
                    sb.append(this.getLabel1()==null ? "" : this.getLabel1().getPropertyString());
                    break;
                case PROPERTY_COL_LABEL2:
                    sb.append(this.getLabel2()==null ? "" : this.getLabel2().getPropertyString());
                    break;
            }
        }
        
        return sb.toString();
    }
}
