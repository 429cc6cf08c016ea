/*
 * Carries one product's identifiers, name, group and subgroup names, stock text and a selection
 * flag, with a getter and setter per field; because every field is also public, the accessors and
 * direct field access read and write the same state.
 */
package br.com.valvitec.bean;

public class Produto_BEAN {
    public String _id;
    public String codigo;
    public String nome;
    public String grupo_nome;
    public String subgrupo_nome;
    /**
     * Kept as text, not a number; nothing here parses it.
     */
    public String estoques;
    public boolean selecionado;
    /**
     * Neither constructor sets this, so it stays null until setEstoque_atual is called.
     */
    public String estoque_atual;


    /**
     * Fills every field except estoque_atual.
     */
    public Produto_BEAN(String _id, String codigo, String nome, String grupo_nome, String subgrupo_nome, String estoques, boolean selecionado) {
        this._id = _id;
        this.codigo = codigo;
        this.nome = nome;
        this.grupo_nome = grupo_nome;
        this.subgrupo_nome = subgrupo_nome;
        this.estoques = estoques;
        this.selecionado = selecionado;
    }

    /**
     * Leaves all strings null and selecionado false, for filling through the setters.
     */
    public Produto_BEAN() {

    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getNome() {
        return nome;
    }

    public void setNome(String nome) {
        this.nome = nome;
    }

    public String getGrupo_nome() {
        return grupo_nome;
    }

    public void setGrupo_nome(String grupo_nome) {
        this.grupo_nome = grupo_nome;
    }

    public String getSubgrupo_nome() {
        return subgrupo_nome;
    }

    public void setSubgrupo_nome(String subgrupo_nome) {
        this.subgrupo_nome = subgrupo_nome;
    }

    public String getEstoques() {
        return estoques;
    }

    public void setEstoques(String estoques) {
        this.estoques = estoques;
    }

    public boolean isSelecionado() {
        return selecionado;
    }

    public void setSelecionado(boolean selecionado) {
        this.selecionado = selecionado;
    }

    public String getEstoque_atual() {
        return estoque_atual;
    }

    public void setEstoque_atual(String estoque_atual) {
        this.estoque_atual = estoque_atual;
    }
}
