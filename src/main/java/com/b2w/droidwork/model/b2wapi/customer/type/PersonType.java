package com.b2w.droidwork.model.b2wapi.customer.type;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonRootName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

@JsonRootName("pf")
public class PersonType implements Serializable {

    private String fullName;
    private String nickName;
    private String cpf;
    private Gender gender;
    private String birthday;

    public PersonType(String fullName, String nickName, String cpf, String gender, String birthday)
    {
        this.fullName = fullName;
        this.nickName = nickName;
        this.cpf = cpf;
        this.gender = Gender.fromAbbreviation(gender);
        this.birthday = birthday;
    }
    /**
     * @return String nome completo usuário
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * @return String apelido do usuário
     */
    public String getNickname() {
        return nickName;
    }

    /**
     * @return String CPF do usuário
     */
    public String getCpf() {
        // Pads with leading zeros up to 11 characters when the value is shorter and stores the
        // result. Example: "1234567890" becomes "01234567890".
        if (StringUtils.isNotBlank(cpf) && cpf.length() < 11)
            cpf = StringUtils.leftPad(cpf, 11, '0');
        return cpf;
    }

    /**
     * Tipo de Gênero do usuário
     *
     * @return Gender {@link Gender}
     */
    public Gender getGender() {
        return gender;
    }

    /**
     * Data de nascimento no formato "yyyy-MM-dd"
     *
     * @return String data de nascimento
     */
    public String getBirthday() {
        return birthday;
    }

    /**
     * Data de nascimento no formato "dd/MM/yyyy"
     *
     * @return String data de nascimento
     */
    @JsonIgnore
    public String getFormattedBirthday() {
        // Example: "1990-05-21" is returned as "21/05/1990". If parsing fails, an empty string is
        // returned and the error is only printed.
        SimpleDateFormat registerInDate = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat registerOutDate = new SimpleDateFormat("dd/MM/yyyy");
        String formattedData = "";
        Date parssedData;
        try {
            parssedData = registerInDate.parse(birthday);
            formattedData = registerOutDate.format(parssedData);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formattedData;
    }

    public void prepareForUpdate() {
        // The CPF is cleared before an update request is built.
        this.cpf = null;
    }

    public enum Gender {
        M("Masculino"),
        F("Feminino");

        private String description;

        Gender(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public static Gender fromAbbreviation(String abbreviation) {
            // Matches "M" or "F" ignoring case; any other value, including null, returns null.
            return Gender.M.name().equalsIgnoreCase(abbreviation) ? Gender.M : Gender.F.name().equalsIgnoreCase(abbreviation) ? Gender.F : null;
        }

    }
}
