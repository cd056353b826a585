/*
 * Links a product barcode and a terminal type to one Exhibition record through rows of the
 * PROD_EXHIB table, reading and writing them with the project's JDBC wrappers. Static synchronized
 * methods are the entry point and forward to a single current H2ProductExhibitionDao. That DAO
 * must be installed with setCurrentDao first, which also creates the table when it is missing.
 * Instances of the class itself are row objects built from result sets, carrying linked and
 * modified flags that the setters update. One save overload also records or removes a GIF query
 * configuration for certain terminal models before storing the link.
 */
package br.com.alvonia.tc.server.dao;

import br.com.alvonia.tc.server.customer.GifQueryBPG2;
import br.com.alvonia.tc.server.protocol.TerminalType;
import br.com.alvonia.tc.server.util.jdbc.JdbcConnection;
import br.com.alvonia.tc.server.util.jdbc.JdbcResultSet;
import br.com.alvonia.tc.server.util.jdbc.JdbcStatment;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ProductExhibition {

    /**
     * Table and column names shared by every statement and by the row constructor.
     */
    static final String TABLE_PROD_EXHIB = "PROD_EXHIB";
    static final String COL_PROD_BARCODE = "PROD_BARCODE";
    static final String COL_FK_EXHIB_ID = "EXHIB_ID";
    static final String COL_TERMINAL_TYPE = "TERMINAL_TYPE";

    public static class H2ProductExhibitionDao implements ProductExhibitionDao {

        private final JdbcConnection connection;

        public H2ProductExhibitionDao(JdbcConnection connection) {
            if (connection == null) {
                throw new IllegalArgumentException("null connection");
            }
            this.connection = connection;
        }

        public final JdbcConnection getConnection() {
            return connection;
        }

        @Override
        public boolean hasCustomExhibition(String barcode) {
            if (barcode == null) {
                throw new IllegalArgumentException("Barcode cannot be null");
            }
            JdbcConnection connection = getConnection();
            // COUNT(1) always returns exactly one row, so the single next() below is enough. A
            // count of zero gives false.
            String sql = String.format("SELECT COUNT(1) FROM %s WHERE %s = ?", TABLE_PROD_EXHIB, COL_PROD_BARCODE);
            JdbcStatment stmt = connection.prepareStatement(sql);
            stmt.set(1, barcode);
            JdbcResultSet rs = stmt.executeQuery();
            rs.next();
            int count = rs.getInt(1);
            rs.close();
            stmt.close();
            return (count > 0);
        }

        /**
         * Returns every row for the barcode, one per stored terminal type, or an empty list when
         * none match.
         */
        private List<ProductExhibition> get(String barcode) {
            if (barcode == null) {
                throw new IllegalArgumentException("Barcode cannot be null");
            }
            JdbcConnection connection = getConnection();
            String sql = String.format("SELECT * FROM %s WHERE %s = ?", TABLE_PROD_EXHIB, COL_PROD_BARCODE);
            JdbcStatment stmt = connection.prepareStatement(sql);
            stmt.set(1, barcode);
            JdbcResultSet rs = stmt.executeQuery();
            List<ProductExhibition> exhibitions = new LinkedList<>();
            // Each row's constructor calls Exhibition.get with the stored id, so this makes one
            // such call per row.
            while (rs.next()) {
                ProductExhibition pe = new ProductExhibition(rs);
                exhibitions.add(pe);
            }
            rs.close();
            stmt.close();
            return exhibitions;
        }

        @Override
        public Map<TerminalType, Exhibition> getExhibitions(String barcode) {
            List<ProductExhibition> productExhibitions = get(barcode);
            Map<TerminalType, Exhibition> exhibitions = new LinkedHashMap<>();
            for (ProductExhibition pe : productExhibitions) {
                // The map is keyed by terminal type in row order. If two rows share a type, the
                // later one wins.
                exhibitions.put(pe.getTerminalType(), pe.getExhibition());
            }
            return exhibitions;
        }

        /**
         * Returns only the first matching row, or null when none matches.
         */
        private ProductExhibition privateGet(String barcode, TerminalType terminalType) {
            if (barcode == null) {
                throw new IllegalArgumentException("Barcode cannot be null");
            }
            if (terminalType == null) {
                throw new IllegalArgumentException("Terminal type cannot be null");
            }
            JdbcConnection connection = getConnection();
            String sql = String.format("SELECT * FROM %s WHERE %s = ? AND %s = ?", TABLE_PROD_EXHIB, COL_PROD_BARCODE, COL_TERMINAL_TYPE);
            JdbcStatment stmt = connection.prepareStatement(sql);
            stmt.set(1, barcode);
            stmt.set(2, terminalType);
            JdbcResultSet rs = stmt.executeQuery();
            // The result set and statement are closed on this empty path as well.
            if (!rs.next()) {
                rs.close();
                stmt.close();
                return null;
            }
            ProductExhibition instance = new ProductExhibition(rs);
            rs.close();
            stmt.close();
            return instance;
        }

        @Override
        public Exhibition get(String barcode, TerminalType terminalType) {
            if (terminalType == null) {
                throw new IllegalArgumentException("Terminal type cannot be null");
            }
            // A null barcode is rejected inside privateGet.
            ProductExhibition pe = privateGet(barcode, terminalType);
            if (pe == null) {
                return null;
            }
            return pe.getExhibition();
        }

        /**
         * The barcode is not checked here. Its only caller, save, has already passed it through
         * privateGet, which rejects null.
         */
        private void create(String barcode, TerminalType terminalType, Exhibition exhibition) {
            if (terminalType == null) {
                throw new IllegalArgumentException("Terminal type cannot be null");
            }
            JdbcConnection connection = getConnection();
            // The exhibition is saved first, so that getId() below returns the id the foreign key
            // column must reference.
            exhibition.save();
            String sql = String.format("INSERT INTO %s (%s, %s, %s) VALUES (?, ?, ?)", TABLE_PROD_EXHIB,
                    COL_PROD_BARCODE, COL_TERMINAL_TYPE, COL_FK_EXHIB_ID);
            JdbcStatment stmt = connection.prepareStatement(sql);
            stmt.set(1, barcode);
            stmt.set(2, terminalType);
            stmt.set(3, exhibition.getId());
            stmt.execute();
            stmt.close();
        }

        @Override
        public void save(String barcode, TerminalType terminalType, Exhibition exhibition) {
            if (terminalType == null) {
                throw new IllegalArgumentException("Terminal type cannot be null");
            }
            // Works as update-or-insert: an existing row for this barcode and terminal type is
            // updated in place, otherwise a new row is inserted.
            ProductExhibition pe = privateGet(barcode, terminalType);
            if (pe == null) {
                create(barcode, terminalType, exhibition);
            }
            else {
                JdbcConnection connection = getConnection();
                exhibition.save();
                // Only the exhibition id changes. Barcode and terminal type are the match key.
                String sql = String.format("UPDATE %s SET %s = ? WHERE %s = ? AND %s = ?", TABLE_PROD_EXHIB,
                        COL_FK_EXHIB_ID, COL_PROD_BARCODE, COL_TERMINAL_TYPE);
                JdbcStatment stmt = connection.prepareStatement(sql);
                stmt.set(1, exhibition.getId());
                stmt.set(2, barcode);
                stmt.set(3, terminalType);
                stmt.execute();
                stmt.close();
            }
        }

        @Override
        public void delete(String barcode, TerminalType terminalType) {
            if (terminalType == null) {
                throw new IllegalArgumentException("Terminal type cannot be null");
            }
            ProductExhibition pe = privateGet(barcode, terminalType);
            // Nothing happens when the pair has no row.
            if (pe != null) {
                // Apaga exhibition filho
                pe.getExhibition().delete();
                // Apaga registro
                String sql = String.format("DELETE FROM %s WHERE %s = ? AND %s = ?", TABLE_PROD_EXHIB,
                        COL_PROD_BARCODE, COL_TERMINAL_TYPE);
                JdbcStatment stmt = getConnection().prepareStatement(sql);
                stmt.set(1, barcode);
                stmt.set(2, terminalType);
                stmt.execute();
                stmt.close();
            }
        }

        @Override
        public void delete(String barcode) {
            // Apaga todos os exhibitions filhos
            List<ProductExhibition> productExhibitions = get(barcode);
            // get rejects a null barcode before any exhibition is deleted.
            for (ProductExhibition pe : productExhibitions) {
                pe.getExhibition().delete();
            }
            // Apaga todos os registros
            String sql = String.format("DELETE FROM %s WHERE %s = ?", TABLE_PROD_EXHIB, COL_PROD_BARCODE);
            // Runs even when no rows were found, in which case it deletes nothing.
            JdbcStatment stmt = getConnection().prepareStatement(sql);
            stmt.set(1, barcode);
            stmt.execute();
            stmt.close();
        }

        /**
         * Apaga somente a referência ao produto, não o produto em si.
         */
        @Override
        public void deleteRow(String barcode) {
            // Same statement as the last step of delete(barcode), but without deleting the
            // exhibitions first.
            String sql = String.format("DELETE FROM %s WHERE %s = ?", TABLE_PROD_EXHIB, COL_PROD_BARCODE);
            JdbcStatment stmt = getConnection().prepareStatement(sql);
            stmt.set(1, barcode);
            stmt.execute();
            stmt.close();
        }

        @Override
        public void init() {
            // The table is created only when its name is not already listed, so calling init again
            // leaves an existing table as it is.
            if (!getConnection().getTableNames().contains(TABLE_PROD_EXHIB)) {
                StringBuilder sqlFormat = new StringBuilder("CREATE TABLE %s (");
                sqlFormat.append("%s VARCHAR(100), ");
                sqlFormat.append("%s INT, ");
                sqlFormat.append("%s VARCHAR(100), ");
                // The foreign key points at EXHIBITION.EXHIB_ID with ON DELETE CASCADE, so
                // removing an exhibition row also removes the link rows that reference it.
                sqlFormat.append("FOREIGN KEY(%s) REFERENCES %s(%s) ON DELETE CASCADE)");
                // The seven %s slots are filled in order: the table, the three column names, then
                // the key column, the referenced table and the referenced column.
                String sql = String.format(sqlFormat.toString(),
                        TABLE_PROD_EXHIB,
                        COL_PROD_BARCODE,
                        COL_FK_EXHIB_ID, COL_TERMINAL_TYPE,
                        COL_FK_EXHIB_ID, "EXHIBITION", "EXHIB_ID");
                JdbcStatment stmt = getConnection().prepareStatement(sql);
                stmt.execute();
                stmt.close();
            }
        }
    }

    private static interface ProductExhibitionDao {

        boolean hasCustomExhibition(String barcode);

        Map<TerminalType, Exhibition> getExhibitions(String barcode);

        Exhibition get(String barcode, TerminalType terminalType);

        void save(String barcode, TerminalType terminalType, Exhibition exhibition);

        void delete(String barcode, TerminalType terminalType);

        void delete(String barcode);

        void deleteRow(String barcode);

        void init();
    }

    /**
     * Read and written only inside the synchronized static methods, which share the class lock.
     */
    private static ProductExhibitionDao currentDao = null;

    public static synchronized H2ProductExhibitionDao getCurrentDao() {
        // Every static operation goes through here, so each one throws IllegalStateException until
        // setCurrentDao has run.
        if (currentDao == null) {
            throw new IllegalStateException("There is no DAO");
        }
        // The cast holds because setCurrentDao accepts only H2ProductExhibitionDao.
        return (H2ProductExhibitionDao) currentDao;
    }

    public static synchronized void setCurrentDao(H2ProductExhibitionDao dao) {
        if (dao == null) {
            throw new IllegalArgumentException("DAO cannot be null");
        }
        // The DAO is stored before init, so it stays current even if table creation throws.
        currentDao = dao;
        currentDao.init();
    }

    public static synchronized Map<TerminalType, Exhibition> getExhibitions(String barcode) {
        return getCurrentDao().getExhibitions(barcode);
    }

    public static synchronized boolean hasCustomExhibition(String barcode) {
        return getCurrentDao().hasCustomExhibition(barcode);
    }

    public static synchronized Exhibition get(String barcode, TerminalType terminalType) {
        return getCurrentDao().get(barcode, terminalType);
    }

    public static synchronized void save(String barcode, TerminalType terminalType, Exhibition exhibition) {
        getCurrentDao().save(barcode, terminalType, exhibition);
    }

    public static synchronized void save(String barcode, TerminalType terminalType, Exhibition exhibition,
            boolean pesquisaPorGif, String tempoExibicao) {

        //retira os dados do objeto Exhibition
        int descPosX = exhibition.getDescription().getX().shortValue();
        int descPosY = exhibition.getDescription().getY().shortValue();
        int descSize = exhibition.getDescription().getFontSize().shortValue();
        String descColor = exhibition.getDescription().getFgColor().toString();
        int price1PosX = exhibition.getPrice1().getX().shortValue();
        int price1PosY = exhibition.getPrice1().getY().shortValue();
        int price1Size = exhibition.getPrice1().getFontSize().shortValue();
        String price1Color = exhibition.getPrice1().getFgColor().toString();
        int price2PosX = exhibition.getPrice2().getX().shortValue();
        int price2PosY = exhibition.getPrice2().getY().shortValue();
        int price2Size = exhibition.getPrice2().getFontSize().shortValue();
        String price2Color = exhibition.getPrice2().getFgColor().toString();
        int label1PosX = exhibition.getLabel1().getX().shortValue();
        int label1PosY = exhibition.getLabel1().getY().shortValue();
        int label1Size = exhibition.getLabel1().getFontSize().shortValue();
        String label1Color = exhibition.getLabel1().getFgColor().toString();
        int label2PosX = exhibition.getLabel2().getX().shortValue();
        int label2PosY = exhibition.getLabel2().getY().shortValue();
        int label2Size = exhibition.getLabel2().getFontSize().shortValue();
        String label2Color = exhibition.getLabel2().getFgColor().toString();
        String diretorio = exhibition.getMediaPath().toString();

        //cria o objeto da entidade relacionada a nova linha QUERY_GIF onde seus atributos recebem os valores das variáveis acima
        GifQueryBPG2 teste = new GifQueryBPG2(barcode, diretorio, "DejaVu Sans Bold", descSize, price1Size, price2Size, label1Size, label2Size, 
                descColor, price1Color, price2Color, label1Color, label2Color,
                descPosX, descPosY, price1PosX, price1PosY, price2PosX, price2PosY, label1PosX, label1PosY,
                label2PosX, label2PosY, tempoExibicao, terminalType);

        // Se o terminal for 406/506 e o usuário selecionar este tipo de centralização dos dados,
        // o programa solicita a inserção de uma linha com as configurações referentes a imagem enviada anteriormente que serão utilizadas no GIFTEST
        if ((terminalType == TerminalType.TC_406 || terminalType == TerminalType.TC_506_S || terminalType == TerminalType.TC_506_E || terminalType == TerminalType.TC_406_E) && pesquisaPorGif == true) {
            // The boolean result does not change what follows, because both branches make the same
            // save call.
            if (teste.setQueryGif() == true) {
                getCurrentDao().save(barcode, terminalType, exhibition);
            }
            else {
                getCurrentDao().save(barcode, terminalType, exhibition);
            }
        }

        // Se o usuário selecionar outro tipo de centralização diferente do QUERY_GIF, o programa irá solicitar a deleção da linha do QUERY_GIF referente a imagem enviada
        // anteriormente que eram utilizadas no GIFTEST
        else if ((terminalType == TerminalType.TC_406 || terminalType == TerminalType.TC_506_S || terminalType == TerminalType.TC_506_E || terminalType == TerminalType.TC_406_E) && pesquisaPorGif == false) {
            if (teste.deleteQueryGif(barcode, terminalType) == true) {
                getCurrentDao().save(barcode, terminalType, exhibition);
            }
            else {
                getCurrentDao().save(barcode, terminalType, exhibition);
            }
        }

    }

    public static synchronized void delete(String barcode, TerminalType terminalType) {
        getCurrentDao().delete(barcode, terminalType);
    }

    public static synchronized void deleteRow(String barcode) {
        getCurrentDao().deleteRow(barcode);
    }

    public static synchronized void delete(String barcode) {
        getCurrentDao().delete(barcode);
    }

    private boolean modified;
    private boolean linked;
    private String barcode;
    private Exhibition exhibition;
    private TerminalType terminalType;

    // Construtor não-linkado
    ProductExhibition() {
        // A new row object starts unlinked and modified, since it has no stored counterpart yet.
        this.setLinked(false);
        this.setModified(true);
    }

    // Construtor linkado
    ProductExhibition(JdbcResultSet rs) {
        // Reads the current row by column name, so the caller must already have positioned the
        // result set with next().
        this.barcode = rs.getString(COL_PROD_BARCODE);
        // The referenced Exhibition is fetched by the stored id.
        this.exhibition = Exhibition.get(rs.getInt(COL_FK_EXHIB_ID));
        this.terminalType = rs.getEnum(TerminalType.class, COL_TERMINAL_TYPE);
        // Freshly read from the table, so the object starts linked and unmodified.
        this.setLinked(true);
        this.setModified(false);
    }

    boolean isLinked() {
        return this.linked;
    }

    void setLinked(boolean linked) {
        this.linked = linked;
    }

    boolean isModified() {
        return this.modified;
    }

    void setModified(boolean modified) {
        this.modified = modified;
    }

    String getBarcode() {
        return this.barcode;
    }

    /**
     * Marks the instance modified only when the value actually changes.
     */
    void setBarcode(String barcode) {
        if (!Objects.equals(this.barcode, barcode)) {
            this.barcode = barcode;
            this.setModified(true);
        }
    }

    Exhibition getExhibition() {
        return this.exhibition;
    }

    void setExhibition(Exhibition exhibition) {
        // The comparison uses Exhibition equals, so an equal but distinct instance is not stored
        // and the modified flag stays unchanged.
        if (!Objects.equals(this.getExhibition(), exhibition)) {
            this.exhibition = exhibition;
            this.setModified(true);
        }
    }

    TerminalType getTerminalType() {
        return this.terminalType;
    }

    void setTerminalType(TerminalType terminalType) {
        // Objects.equals treats two nulls as equal, so setting null on a null field leaves the
        // modified flag untouched.
        if (!Objects.equals(this.terminalType, terminalType)) {
            this.terminalType = terminalType;
            this.setModified(true);
        }
    }

}
