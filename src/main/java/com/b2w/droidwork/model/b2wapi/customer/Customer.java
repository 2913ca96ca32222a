package com.b2w.droidwork.model.b2wapi.customer;

import com.b2w.droidwork.model.b2wapi.address.Address;
import com.b2w.droidwork.model.b2wapi.customer.type.CustomerType;
import com.b2w.droidwork.model.b2wapi.response.BaseApiResponse;
import com.b2w.droidwork.model.b2wapi.response.ErrorResponse;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

/**
 * Customer payload for create and update requests. Every field is NON_EMPTY, so unset fields are
 * left out of the JSON.
 */
public class Customer extends BaseApiResponse {

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private Address address;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private Boolean optIn = true;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private Boolean oneClick = false;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private Account account;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    @JsonProperty("type")
    private CustomerType customerType;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private Telephones telephones;

    @JsonInclude(value = JsonInclude.Include.NON_EMPTY)
    private String id;

    /**
     * Carries only an error. Telephones stays null here, so addPhone must not be called on this
     * instance.
     */
    public Customer(ErrorResponse appError) {
        super(appError);
    }

    /**
     * Constuctor responsável por gerar uma requisição para criar Customer,
     * Caso o cliente não tenha escolhido se quer receber comunicações da empresa (optIn)
     * o padrão é TRUE
     *
     * @param account      objeto com informações da conta do usuário
     * @param customerType objeto com informações sobre o cliente
     * @param oneClick     Verdadeiro ou falso se o cliente optou por usar compra OneClick (compra com 1 clique)
     */
    public Customer(Boolean oneClick, Account account, CustomerType customerType) {
        this.oneClick = oneClick;
        this.account = account;
        this.customerType = customerType;
        // Starts with an empty Telephones so addPhone can fill slots by type. The 3-argument
        // constructor keeps the optIn default of true.
        telephones = new Telephones();
    }

    /**
     * Constuctor responsável por gerar uma requisição para criar Customer
     *
     * @param oneClick     Verdadeiro ou falso se o cliente optou por usar compra OneClick (compra com 1 clique)
     * @param account      objeto com informações da conta do usuário
     * @param customerType objeto com informações sobre o cliente
     * @param optIn        Verdadeiro ou falso se o cliente optou por receber marketing
     */
    public Customer(Boolean optIn, Boolean oneClick, Account account, CustomerType customerType) {
        this.optIn = optIn;
        this.oneClick = oneClick;
        this.account = account;
        this.customerType = customerType;
        telephones = new Telephones();
    }

    /**
     * Constuctor receiving id
     *
     * @param id id do cliente
     */
    public Customer(String id) {
        // Only the id is set and telephones stays null, so this form is meant for lookups, not for
        // adding phones.
        this.id = id;
    }

    /**
     * id do cliente
     *
     * @param id id do cliente
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Retorna o id do cliente
     *
     * @return id do cliente
     */
    @Override
    @JsonIgnore
    public String getId() {
        return id;
    }

    /**
     * Retorna um boolean informando se o usuário deseja receber marketing da loja
     *
     * @return true se o usuário deseja receber marketing da loja
     */
    public Boolean hasOptIn() {
        return optIn;
    }

    /**
     * Retorna um boolean informando se o usuário marcou OneClick
     *
     * @return true se o usuário marcou OneClick
     */
    public Boolean hasOneClick() {
        return oneClick;
    }

    /**
     * Informa se o usuário quer receber comunicações da empresa
     *
     * @param optIn TRUE : Usuário quer receber comunicações da empresa FALSE : Usuário não quer receber comunicações da empresa
     */
    public void setOptIn(Boolean optIn) {
        this.optIn = optIn;
    }

    /**
     * Informa se o usuário quer utilizar OneClick
     *
     * @param oneClick TRUE : Usuário quer utilizar OneClick FALSE : Usuário não quer utilizar OneClick
     */
    public void setOneClick(Boolean oneClick) {
        this.oneClick = oneClick;
    }

    /**
     * Retorna um objeto com os dados relacionados a conta do usuário
     *
     * @return objeto {@link Account} com os dados da conta do usuário
     */
    public Account getAccount() {
        return account;
    }

    /**
     * Retorna um objeto com os telefones de um usuário
     *
     * @return objeto {@link Telephones} com todos os telefones de um usuário
     */
    public Telephones getTelephones() {
        return telephones;
    }

    /**
     * Retorna um objeto o tipo de usuário
     *
     * @return objeto {@link CustomerType} com informações personalizadas para pessoas físicas e jurídicas
     */
    public CustomerType getType() {
        return customerType;
    }

    /**
     * Retorna um objeto com todas as informações relevantes sobre endereço do usuário
     *
     * @return objeto {@link Address} informações sobre o endereço do usuário
     */
    public Address getAddress() {
        return address;
    }

    /**
     * Retorna o apelido ou o nome do responsável dependendo tipo de usuário informado
     *
     * @return PersonType.nickName ou CorporateType.responsibleName
     */
    @JsonIgnore
    public String getNickname() {
        // customerType must be set. When there is no person data, the corporate responsible name
        // is returned instead, so one of the two must be present.
        return customerType.getPersonType() != null ?
                customerType.getPersonType().getNickname() :
                customerType.getCorporateType().getResponsibleName();
    }

    /**
     * Adiciona uma telefone de forma flexivel
     *
     * @param ddd    DDD obrigatório no formato '41'
     * @param number Número obrigatório no formato '123456789'
     * @param type   Tipo do telefone acima informado
     */
    public void addPhone(String ddd, String number, Phone.Type type) {
        // Replaces any phone already stored under the same type.
        telephones.setPhone(new Phone(ddd, number, type));
    }

    /**
     * Adiciona uma telefone de forma mais simples
     * Recomendado para leitores de um input único
     *
     * @param number Número completo do telefone com tudo junto 41123425566
     * @param type   Tipo do telefone acima informado
     */
    public void addPhone(String number, Phone.Type type) {
        // The number is split into area code and number by Phone(String, Type).
        telephones.setPhone(new Phone(number, type));
    }

    public void addAddress(Address address) {
        this.address = address;
    }

    /**
     * Retorna true para caso seja uma PersonType, false para CorporateType
     *
     * @return ''boolean'' true para caso seja uma PersonType, false para CorporateType
     */
    @JsonIgnore
    public boolean isPersonType() {
        // False both when customerType is null and when only corporate data is present.
        return customerType != null && customerType.getPersonType() != null;
    }

    @Override
    public String toString() {
        // Returns the JSON form, or null if serialization fails; the error is only printed.
        String json = null;
        try {
            json = new ObjectMapper().writeValueAsString(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return json;
    }

    public void prepareForUpdate() {
        // Setting account to null removes it from the update JSON through NON_EMPTY. getType()
        // must be non-null here, because it also clears cpf or cnpj.
        account = null;
        getType().prepareForUpdate();
    }

    public boolean hasValidData() {
        // A customer counts as valid only once it has a non-blank id.
        return StringUtils.isNotBlank(getId());
    }
}
