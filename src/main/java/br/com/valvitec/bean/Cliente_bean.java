/*
 * Holds one customer's code, name, address, city code, postal code and tax identifiers as public
 * fields, filled either from the code alone or all at once.
 */
package br.com.valvitec.bean;

public class Cliente_bean {
    public int codigo;
    public String nome;
    public String endereco;
    public String bairro;
    public int codcid;
    public String cep;
    public String cpf;
    public String cnpj;
    public String inscest;

    public Cliente_bean(int codigo) {
        this.codigo = codigo;
    }

    public Cliente_bean(int codigo, String nome, String endereco, String bairro, int codcid, String cep, String cpf, String cnpj, String inscest) {
        this.codigo = codigo;
        this.nome = nome;
        this.endereco = endereco;
        this.bairro = bairro;
        this.codcid = codcid;
        this.cep = cep;
        this.cpf = cpf;
        this.cnpj = cnpj;
        this.inscest = inscest;
    }

    /**
     * Returns just the name, which stays null for a bean built from the code alone.
     */
    public String toString(){
        return this.nome;
    }
}
